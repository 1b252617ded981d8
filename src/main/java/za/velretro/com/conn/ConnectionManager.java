/*
 * Runs the device's Wi-Fi and mobile connection lifecycle as a single state machine. Wi-Fi link
 * notifications from the OS arrive in onWifiNotification, which maps them to internal events and
 * posts them. The table in initializeTransitionTable then moves the machine through connecting,
 * IP, reachability-test, login, connected, logout and disconnect states, and onEvent updates
 * shared fields as each event arrives. A user or automatic request starts in initiateConnection
 * with a pre-connect broadcast, and returns through proceedConnection, which posts a
 * ConnectRequestEvent or parks the request in mPendingRequest while another connection is active
 * or being torn down. getInstance must run first to wire subscriptions, the Wi-Fi machine and
 * credentials, while the auto-connect manager and client-id receiver only exist after a successful
 * provisioning callback.
 */
package za.velretro.com.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Message;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorRegistry;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.auth.AuthNotification;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.devicescape.DevicescapeClient;
import za.velretro.com.auth.gis.CaptchaNotification;
import za.velretro.com.auth.gis.CaptchaTimeoutResettable;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.ProvisionCallback;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.conn.accumulator.AccumulatorSource;
import za.velretro.com.conn.accumulator.ConnectionAccumulatorHelper;
import za.velretro.com.conn.accumulator.NetworkUtil;
import za.velretro.com.conn.accumulator.RtnAccumulatorHelper;
import za.velretro.com.conn.events.AmIOnFailureEvent;
import za.velretro.com.conn.events.CancelConnectionEvent;
import za.velretro.com.conn.events.ConnectRequestEvent;
import za.velretro.com.conn.events.ConnectionFailedEvent;
import za.velretro.com.conn.events.DisconnectDoneEvent;
import za.velretro.com.conn.events.DisconnectRequestEvent;
import za.velretro.com.conn.events.IPAcquiredEvent;
import za.velretro.com.conn.events.LinkLocalEvent;
import za.velretro.com.conn.events.LoginEvent;
import za.velretro.com.conn.events.LoginSuccessEvent;
import za.velretro.com.conn.events.LogoutCompleteEvent;
import za.velretro.com.conn.events.LogoutEvent;
import za.velretro.com.conn.events.MdsConnectedEvent;
import za.velretro.com.conn.events.MdsDisconnectedEvent;
import za.velretro.com.conn.events.PreAuthEvent;
import za.velretro.com.conn.events.TestAmIOnEvent;
import za.velretro.com.conn.events.WalledGardenEvent;
import za.velretro.com.conn.events.WifiConnectedEvent;
import za.velretro.com.conn.events.WifiDisconnectedEvent;
import za.velretro.com.conn.events.WifiDisconnectingEvent;
import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.state.AmIOnSession;
import za.velretro.com.conn.state.AmIOnUrlListEvent;
import za.velretro.com.conn.state.AssociationFailedEvent;
import za.velretro.com.conn.state.ConnectionModeEvent;
import za.velretro.com.conn.state.CredentialsState;
import za.velretro.com.conn.state.LoginResultEvent;
import za.velretro.com.conn.state.NetworkConnectionEvent;
import za.velretro.com.conn.state2.AmIOnFailedState;
import za.velretro.com.conn.state2.AmIOnState;
import za.velretro.com.conn.state2.ConnectingState;
import za.velretro.com.conn.state2.ConnectionFailedState;
import za.velretro.com.conn.state2.IdleState;
import za.velretro.com.conn.state2.IpAcquiredState;
import za.velretro.com.conn.state2.LinkLocalState;
import za.velretro.com.conn.state2.LoggingInState;
import za.velretro.com.conn.state2.LoggingOutState;
import za.velretro.com.conn.state2.LoginSuccessState;
import za.velretro.com.conn.state2.LogoutDoneState;
import za.velretro.com.conn.state2.MdsConnectedState;
import za.velretro.com.conn.state2.MdsDisconnectedState;
import za.velretro.com.conn.state2.NullState;
import za.velretro.com.conn.state2.PreAuthState;
import za.velretro.com.conn.state2.WalledGardenState;
import za.velretro.com.conn.state2.WifiConnectedState;
import za.velretro.com.conn.state2.WifiDisconnectedState;
import za.velretro.com.conn.state2.WifiDisconnectingState;
import za.velretro.com.conn.wlan.DhcpInfo2;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiConnectionInfo;
import za.velretro.com.conn.wlan.WifiLockType;
import za.velretro.com.conn.wlan.WifiNotificationListener;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.conn.wlan.WifiUtil;
import za.velretro.com.conn.wlan.events.LinkAssociationFailedEvent;
import za.velretro.com.conn.wlan.events.LinkAuthenticatingEvent;
import za.velretro.com.conn.wlan.events.LinkAuthenticationFailed;
import za.velretro.com.conn.wlan.events.LinkConnectedEvent;
import za.velretro.com.conn.wlan.events.LinkConnectingEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectedEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectingEvent;
import za.velretro.com.conn.wlan.events.LinkIPFailedEvent;
import za.velretro.com.conn.wlan.events.LinkInitiatedEvent;
import za.velretro.com.conn.wlan.events.ObtainIPAddrEvent;
import za.velretro.com.conn.wlan.events.WifiKeyInvalidEvent;
import za.velretro.com.conn.wlan.events.WifiKeyRequiredEvent;
import za.velretro.com.conn.wlan.events.WifiLinkEvent;
import za.velretro.com.conn.wlan.payload.WifiPayload;
import za.velretro.com.config.AccessTrackedList;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConnectionHistoryRecorder;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.config.IpassNwListStore;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.profiler.data.NetworkInfo2;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.StateEvent;
import za.velretro.com.events.AppVisibilityEvent;
import za.velretro.com.events.OMAuthenticatorEvent;
import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMIgnoreConnectEvent;
import za.velretro.com.events.OMLoginEvent;
import za.velretro.com.events.OMPreConnectEvent;
import za.velretro.com.events.OMProceedConnectEvent;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.events.OMRtnRequestProgressEvent;
import za.velretro.com.events.OMRtnResponseEvent;
import za.velretro.com.netassess.NetworkAssessHandler;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.osplugin.OsUtil;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.state.AppVisibility;
import za.velretro.com.state.ConnectionLevel;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.state.WifiError;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.GenericState;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Process-wide singleton that is also the provisioning callback and the Wi-Fi notification
 * listener. All connection state lives in the fields below, and most public methods either post
 * events or read the current state.
 */
public final class ConnectionManager extends StateMachine implements     ProvisionCallback, WifiNotificationListener {

    /**
     * Static and shared by every caller. It is replaced when proceedConnection starts a request,
     * when onEvent handles ConnectRequestEvent, and when the OS reports a link to a different
     * SSID. getInstance seeds it with an empty WiFiNetwork so getConnectingNetwork and toString do
     * not meet null right after creation.
     */
    static WiFiNetwork mConnectingNetwork;
    WifiStateMachine mWiFiManager;
    ConnectionMgrStatusListener mCallback;
    /**
     * Created by the first getInstance call and kept for the rest of the process.
     */
    private static ConnectionManager mInstance = null;
    private NullState mFinalState;
    /**
     * Despite its name this is a GenericState, used only as the source of the four transitions for
     * connect, disconnect, cancel and Wi-Fi-disconnected events. The machine's initial state is
     * mDisconnectedState, an IdleState.
     */
    private GenericState mIdleState;
    private IdleState mDisconnectedState;
    private ConnectingState mConnectingState;
    private ConnectionFailedState mConnectionFailedState;
    private IpAcquiredState mIpAcquiredState;
    private AmIOnState mAmIOnTestState;
    private AmIOnFailedState mAmIOnFailedState;
    /**
     * Holds the PreAuthState (before login). The login in progress is mLoggingInState.
     */
    private PreAuthState mLoginState;
    private LoggingInState mLoggingInState;
    private LoginSuccessState mLoginSuccessState;
    private LoggingOutState mLoggingOutState;
    private LogoutDoneState mLogoutDoneState;
    /**
     * Package-visible because the static helper onLoginEvent compares the current state against
     * mWifiConnectedState.
     */
    WalledGardenState mWalledGardenState;
    private MdsConnectedState mMdsConnectedState;
    private LinkLocalState mLinkLocalState;
    private MdsDisconnectedState mMdsDisconnectedState;
    WifiConnectedState mWifiConnectedState;
    private WifiDisconnectingState mWifiDisconnectingState;
    private WifiDisconnectedState mWifiDisconnectedState;
    CredentialsProvider mCredentialProvider;
    AutoConnectManager mACM;
    /**
     * Set by initiateConnection. It is cleared only when proceedConnection actually posts a
     * ConnectRequestEvent, or through clearPreConnectPhase. A request that is queued or stopped
     * for a missing key leaves it set.
     */
    boolean mPreConnectPhase = false;
    Context mContext = null;
    private AppVisibilityTracker mAppVisibilityTracker = new AppVisibilityTracker(this);
    /**
     * Stamped when a reachability test starts (onTestAmIOn), not when the WifiConnectedEvent
     * arrives.
     */
    private Date mWifiConnectedTime = new Date();
    /**
     * Stamped when proceedConnection posts the request and again on every LinkConnectingEvent.
     */
    Date mWifiConnectingTime = new Date();
    /**
     * Holds at most one request. queuePendingConnection replaces any earlier one, so only the
     * latest request waiting behind an active connection survives.
     */
    PendingConnectionRequest mPendingRequest = null;
    /**
     * Receives messages 2 (login while connected), 6 (delayed lazy removal) and 7 (auth
     * notifications) from the methods below.
     */
    ConnectionHandler mHandler = new ConnectionHandler(this);
    private CookieSyncManager mCookieSyncManager = null;
    private ProvisionReceiver mProvisionReceiver;
    /**
     * Guards the client-id receiver so that repeated successful provisioning callbacks register it
     * only once.
     */
    private boolean mClientIdReceiverRegistered = false;
    /**
     * Set after the first successful provisioning callback. It keeps the Wi-Fi machine and
     * auto-connect manager from being initialised twice.
     */
    private boolean mIsConnectionManagerActivated = false;
    /**
     * Raw list of LazySsid entries. This class only appends to it in doLazyRemoval and searches it
     * in getLazyInfo.
     */
    ArrayList mLazyList = new ArrayList();
    /**
     * UNINITIALIZED tells onWifiNotification that a link event arrived without any request from
     * this class, so it treats the connection as inherited and switches the mode to OS_CONN.
     */
    ConnectionOrigin mConnectMode = ConnectionOrigin.UNINITIALIZED;
    private CaptchaNotification mCaptchaNotification = null;
    private final int onNetThreshold = 5;
    private final boolean connectionEnabled = true;
    private final boolean legacyMode = false;

    /**
     * Registered for the client-id intent only in onProvisionCallback, after provisioning
     * succeeds.
     */
    private BroadcastReceiver mClientIdReceiver = new ClientIdReceiver(this);

    /**
     * Private so getInstance is the only way to build the machine. The hash code in the log tells
     * apart instances across process restarts.
     */
    private ConnectionManager() {
        super("OM.ConnectionManagerSM", "OM.ConnectionManagerSM");
        
        AppLogger.i("OM.ConnectionManagerSM", String.format("constructor %d", hashCode()));
    }

    /**
     * Creates the CookieSyncManager once with the first context passed in. Contexts passed in
     * later calls are ignored.
     */
    private CookieSyncManager getCookieSyncManager(Context context) {
        if (mCookieSyncManager == null) {
            mCookieSyncManager = CookieSyncManager.createInstance(context);
        }
        return mCookieSyncManager;
    }

    /**
     * Reads the active Wi-Fi network from NetworkService; null when none is active.
     */
    static WiFiNetwork getActiveNetwork() {
        return NetworkService.getInstance().getActiveNetwork();
    }

    /**
     * Ignores Wi-Fi and other non-mobile types. For a mobile type it posts MdsConnectedEvent,
     * which the table moves from mDisconnectedState to mMdsConnectedState, and re-registers the
     * client id because a data path is now up.
     */
    private void onMobileConnected(String networkType) {
        if (NetworkUtil.isMobileType(networkType)) {
            CellNetworkInfo networkInfo = new CellNetworkInfo(networkType);
            MdsConnectedEvent event = new MdsConnectedEvent(networkInfo);
            super.postEvent(event);
            registerDevicescapeClient();
        }
    }

    /**
     * Static bridge so package code holding a manager can reach the private onMobileConnected.
     */
    static void notifyMobileConnected(ConnectionManager manager, String networkType) {
        manager.onMobileConnected(networkType);
    }

    // Reports a login to the status listener while Wi-Fi is connected.
    static void onLoginEvent(ConnectionManager manager, OMLoginEvent event) {
        WiFiNetwork wifiNetwork = event.getWifiNetwork();
        BaseState currentState = manager.getCurrentState();
        // Acts only when the event carries a network and the machine is exactly in
        // mWifiConnectedState. A login reported during walled-garden or connecting states is
        // ignored.
        if (wifiNetwork != null && currentState == manager.mWifiConnectedState) {
            manager.mHandler.sendEmptyMessage(2);
            if (manager.mCallback != null) {
                // Status code 14 with no payload goes to the listener only if one is registered.
                // unregisterCallback sets it to null.
                manager.mCallback.onConnectionMgrStatusNotify(14, null);
            }
        }
    }

    // Starts the connection after pre-connect succeeded, or queues it while another
    // connection is active or being torn down.
    static void proceedConnection(ConnectionManager manager, ConnectionOrigin mode, WiFiNetwork network) {
        // Uses the same monitor as disconnect, initiateConnection and onEvent, so the state check
        // and the resulting post or queueing cannot interleave with them.
        synchronized (manager) {
            // "Connected or connecting" also covers walled garden and a failed reachability test.
            // The new request is parked and the current network is torn down with a DEMOTE record;
            // initiatePendingConnection later replays the parked request.
            if (manager.isWifiConnectedOrConnecting()) {
                manager.queuePendingConnection(mode, network);
                ConnectionEventType eventType = ConnectionEventType.DEMOTE;
                synchronized (manager) {
                    AppLogger.i("OM.ConnectionManagerSM", "switchNetwork called with ", eventType.toString());
                    WiFiNetwork activeNetwork = NetworkService.getInstance().getActiveNetwork();
                    // With no active network the request stays queued, but nothing is disconnected
                    // to release it.
                    if (activeNetwork == null) {
                        AppLogger.e("OM.ConnectionManagerSM", "no active network to disconnect");
                    } else {
                        // Order matters: the disconnect start time and the auto-connect
                        // bookkeeping are recorded before disconnect posts the
                        // DisconnectRequestEvent that starts the teardown.
                        ConnectionAccumulatorHelper.getInstance().setDisconnectStartTime();
                        manager.mACM.disconnected();
                        manager.mACM.recordConnectionEvent(activeNetwork, eventType);
                        manager.disconnect(activeNetwork);
                    }
                }
            } else if (manager.isWifiDisconnecting()) {
                manager.queuePendingConnection(mode, network);
            } else {
                AppLogger.i("OM.ConnectionManagerSM", "preconnect Success, initiating connection to network:",
                        network.ssid);
                // A fresh start drops any older queued request, so it cannot be replayed after
                // this one.
                manager.mPendingRequest = null;
                mConnectingNetwork = network;
                manager.mConnectMode = mode;
                mConnectingNetwork = network;
                // When a pre-shared key is needed but the Wi-Fi machine has none stored, the
                // network is marked WIFI_KEY_REQUIRED and broadcast, and no ConnectRequestEvent is
                // posted. The CancelConnectionEvent branch of onEvent recognises this status
                // later.
                if (network.requiresPsk() && !manager.mWiFiManager.isPskAvailable(network)) {
                    mConnectingNetwork.setConnectionStatus(ConnectionState.WIFI_KEY_REQUIRED);
                    manager.broadcastConnectionState(ConnectionState.WIFI_KEY_REQUIRED, network);
                } else {
                    // Only forced connections hold the full-power Wi-Fi lock.
                    if (mode == ConnectionOrigin.FORCED_CONN) {
                        manager.mWiFiManager.acquireLock(WifiLockType.WIFI_FULLPOWER_LOCK);
                    }
                    // Clears any pending session-limit alert and marks the session as running
                    // before the new connection begins.
                    CMPolicyManager.getInstance().getWIFISessionLimit().cancelAlert(manager.mContext);
                    AppLogger.logDiagInfoEx("OM.ConnectionManagerSM", "Starting connection to:", network.ssid,
                            "Connection Mode:", mode);
                    CMPolicyManager.getInstance().getWIFISessionLimit().setSessionEnded(false);
                    // Network assessment is requested only for networks that have no assessment
                    // parameters yet.
                    if (network.getAssessmentParams() == null) {
                        NetworkAssessHandler.getInstance().postAssessNetwork(network);
                    }
                    manager.mWifiConnectingTime = new Date();
                    // Each request gets its own ConnectionInfo accumulator, which travels with the
                    // ConnectRequestEvent.
                    Accumulator accumulator = new Accumulator("ConnectionInfo");
                    // Credentials depend on whether the access type is OCR; every other access
                    // type passes false.
                    boolean ocrAccess = network.getAccessType() == HotspotProvider.OCR;
                    Credentials credentials = manager.mCredentialProvider.getCredentials(ocrAccess);
                    ConnectRequestEvent event = new ConnectRequestEvent(mode, network, credentials);
                    event.setAccumulator(accumulator);
                    // The table moves ConnectRequestEvent from mIdleState to mConnectingState, and
                    // onEvent copies the payload's network into mConnectingNetwork and marks it
                    // CONNECTING.
                    manager.postEvent(event);
                    manager.mPreConnectPhase = false;
                }
            }
        }
    }

    // Reports the first on-net successes/failures for access points not seen before.
    static void updateOnNetStats(ConnectionManager manager, boolean success) {
        // Success and failure keep separate counters and separate MAC lists in ApplicationPrefs,
        // chosen by the success flag.
        int onNetCounter = ApplicationPrefs.getInstance(manager.mContext).getOnNetCounter(success);
        String ssid = manager.mWiFiManager.getConnectionInfo().getSSID();
        AppLogger.i("OM.ConnectionManagerSM",
                "OnNet " + (success ? "success" : "failue") + " counter is: " + onNetCounter);
        // Reports only while fewer than five have been sent (counter 0 to 4) and only for a
        // non-blank SSID.
        if (ssid != null && ssid.trim().length() != 0 && onNetCounter < 5) {
            // The access point MAC is read from the NetworkInfo child of the active accumulator,
            // which onWifiNotification creates for each connection.
            String macAddress = ConnectionAccumulatorHelper.getInstance().getActiveAccumulator()
                    .getAccumulator("NetworkInfo").getValue("accessPointMacAddress");
            String onNetMacAddrs = ApplicationPrefs.getInstance(manager.mContext).getOnNetMacAddrs(success);
            AppLogger.i("OM.ConnectionManagerSM",
                    "OnNet current Accesspoint Mac Addr is: " + macAddress + ", Mac Addrs in ApplicationPrefs is: "
                    + onNetMacAddrs);
            // Reports each access point once per list: a MAC already in the space-separated list
            // is skipped without touching the counter.
            if (!containsMacAddress(onNetMacAddrs, macAddress)) {
                String profileID = ConfigManager.getInstance(manager.mContext).getProfileID();
                String latitude = "";
                String longitude = "";
                Accumulator accumulator = AccumulatorRegistry.getInstance().getAccumulator("locationInfo");
                if (accumulator != null) {
                    latitude = accumulator.getValue("latitude");
                    longitude = accumulator.getValue("longitude");
                }
                // Example: SSID "Net1", profile "P7" and no location accumulator produce "Net1,
                // P7, , ", because latitude and longitude stay empty strings.
                StringBuilder builder = new StringBuilder().append(ssid).append(", ").append(profileID).append(", ")
                        .append(latitude).append(", ").append(longitude);
                AppLogger.i("OM.ConnectionManagerSM",
                        "_Location OnNet location string is: " + builder.toString());
                Analytics.sendEvent("connection", success ? "first5OnNetSuccess" : "first5OnNetFailure",
                        builder.toString(), 1L);
                // The fifth report (counter 4) clears the MAC list instead of extending it, and
                // the counter becomes 5, so later calls stop at the under-five check.
                if (onNetCounter == 4) {
                    ApplicationPrefs.getInstance(manager.mContext).removeOnNetMacAddrs(success);
                } else {
                    // Appending always adds a leading space, e.g. "" becomes " aa:bb", which
                    // containsMacAddress still matches because it splits on single spaces.
                    String macAddrs = onNetMacAddrs + " " + macAddress;
                    ApplicationPrefs.getInstance(manager.mContext).setOnNetMacAddrs(success, macAddrs);
                }
                ApplicationPrefs.getInstance(manager.mContext).setOnNetCounter(success, onNetCounter + 1);
            }
        }
    }

    /**
     * Overwrites any earlier pending request. Only the most recent network and mode are kept.
     */
    private void queuePendingConnection(ConnectionOrigin connMode, WiFiNetwork nextNw) {
        AppLogger.i("OM.ConnectionManagerSM", "Active connection exists, Adding ", nextNw.ssid,
                " to the pending queue");
        mPendingRequest = new PendingConnectionRequest(nextNw, connMode);
    }

    /**
     * Wraps the state with the current connect mode, a zero field, the active accumulator and no
     * extra payload. Listeners receive it on the main thread.
     */
    private void broadcastConnectionState(ConnectionState state, ConnectionInfo info) {
        Accumulator accumulator = ConnectionAccumulatorHelper.getInstance()
                .getActiveAccumulator();
        OMConnectionEvent connEvent = new OMConnectionEvent(state, info, mConnectMode, 0,
                accumulator, null);
        EventCenter.getInstance().broadcastOnMainThread(connEvent);
    }

    /**
     * Exact token match after splitting on single spaces, e.g. "aa bb" contains "bb" but not "b".
     * A null list would throw on split.
     */
    private static boolean containsMacAddress(String macList, String macAddress) {
        boolean b = false;
        String[] macArray = macList.split(" ");
        for (String current : macArray) {
            if (current.equals(macAddress)) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Holds the lock while stamping mWifiConnectedTime. Only an AmIOnUrlListEvent payload is
     * accepted; any other payload is reported back to onEvent as unhandled.
     */
    private boolean onTestAmIOn(TestAmIOnEvent event) {
        boolean status = false;
        synchronized (this) {
            mWifiConnectedTime = new Date();
            if (event.getPayload() instanceof AmIOnUrlListEvent) {
                status = true;
            }
            else {
                AppLogger.e("OM.ConnectionManagerSM", "invalid event instance");
                status = false;
            }
        }
        return status;
    }

    /**
     * Only CONNECTED and ONLINE count as connected. Every other level, including null, returns
     * false.
     */
    static boolean isConnectedLevel(ConnectionLevel level) {
        boolean connected = false;
        if (level == ConnectionLevel.CONNECTED || level == ConnectionLevel.ONLINE) {
            AppLogger.d("OM.ConnectionManagerSM", "connected");
            connected = true;
        }
        return connected;
    }

    /**
     * Re-reads the stored client id on each call. It runs on mobile connect, on first activation
     * and after login success (except result 18050).
     */
    final void registerDevicescapeClient() {
        DevicescapeClient client = new DevicescapeClient();
        String clientId = ApplicationPrefs.getInstance(mContext).getValidClientId();
        client.regsiter(clientId);
    }

    // Wi-Fi disconnects update traffic stats; mobile disconnects are posted to the state machine.
    static void onNetworkDisconnected(ConnectionManager manager, String networkType) {
        boolean wifiType = NetworkUtil.isWiFiType(networkType);
        boolean mobileType = NetworkUtil.isMobileType(networkType);
        if (wifiType) {
            // Wi-Fi loss only refreshes traffic statistics here. The Wi-Fi state itself is driven
            // by LinkDisconnectedEvent in onWifiNotification.
            ServiceLocator.getUsageHelper().updateTrafficStats();
        } else if (mobileType) {
            CellNetworkInfo mdsNetwork = NetworkService.getInstance().getMdsNetwork();
            // Falls back to a new CellNetworkInfo so the MdsDisconnectedEvent always carries a
            // network. Types that are neither Wi-Fi nor mobile are ignored.
            if (mdsNetwork == null) {
                AppLogger.e("OM.ConnectionManagerSM", "MDS network null, creating MDS network");
                mdsNetwork = new CellNetworkInfo(networkType);
            }
            MdsDisconnectedEvent event = new MdsDisconnectedEvent(mdsNetwork);
            event.setAccumulator(ConnectionAccumulatorHelper.getInstance().getActiveAccumulator());
            manager.postEvent(event);
        }
    }

    /**
     * Returns Unknown instead of null when no Wi-Fi network is active, so switch and lookup
     * callers always get a value.
     */
    private static HotspotProvider getActiveAccessType() {
        WiFiNetwork activeNetwork = NetworkService.getInstance().getActiveNetwork();
        return (activeNetwork != null) ? activeNetwork.getAccessType() : HotspotProvider.Unknown;
    }

    static void clearPreConnectPhase(ConnectionManager manager) {
        manager.mPreConnectPhase = false;
    }
    
    /**
     * Only the first call builds the instance. Its context is kept, and later calls ignore the
     * argument. The context is stored before the steps that read mInstance.mContext. Event
     * subscriptions, the Wi-Fi state machine, start() and the credentials provider run once, in
     * this order, and the provision receiver is registered last.
     */
    public static ConnectionManager getInstance(Context context) {
        if (mInstance == null) {
            AppLogger.i("OM.ConnectionManagerSM", "Created a new instance of Connection Manager");
            mInstance = new ConnectionManager();
            AppLogger.i("OM.ConnectionManagerSM", "initialize: ", mInstance.superToString());
            mInstance.mContext = context;
            
            EventCenter ec = EventCenter.getInstance();
            ec.subscribe(AppVisibilityEvent.class, new AppVisibilityListener(mInstance));
            // Subscribe to OMProceedConnectEvent
            ec.subscribe(OMProceedConnectEvent.class, new ProceedConnectEventHandler(mInstance, (byte)0));
            ec.subscribe(OMIgnoreConnectEvent.class, new IgnoreConnectListener(mInstance));
            ec.subscribe(OMLoginEvent.class, new LoginEventListener(mInstance));
            ec.subscribe(OMAuthenticatorEvent.class, new GisAuthListener(mInstance, (byte)0));
            ec.subscribe(OMRtnResponseEvent.class, new RtnResponseHandler(mInstance, (byte)0));
    	    ec.subscribe(OMRtnRequestProgressEvent.class, new RtnRequestProgressHandler(mInstance, (byte)0));
            ConnectionHistoryRecorder.getInstance(mInstance.mContext);
            mInstance.mWiFiManager = new WifiStateMachine(mInstance.mContext, mInstance);
            mInstance.start();
            mInstance.mCredentialProvider = new CredentialsProvider(mInstance.mContext);
                        
            EventCenter.getInstance().subscribe(OMConnectivityEvent.class, new OsConnectivityListener(mInstance));
            
            mInstance.mProvisionReceiver = new ProvisionReceiver();
            mInstance.mProvisionReceiver.register(mInstance);

            // Seeds the shared connecting network so readers see an empty network rather than null
            // before the first request.
            mConnectingNetwork = new WiFiNetwork();
        }
        return mInstance;
    }

    /**
     * Retry is offered only after a failed reachability test, or in a walled garden on a network
     * that needs authentication. Networks flagged as false positive, RTN false positive or
     * blacklisted in pre-auth never qualify, and no active network gives false.
     */
    public final boolean canRetryConnection() {
        boolean retriable = false;
        WiFiNetwork activeNetwork = NetworkService.getInstance().getActiveNetwork();
        if (activeNetwork != null) {
            retriable = (isAmIOnFailed()
                    || (activeNetwork.requiresAuthentication() && isWifiRequiresLogin()));
            if (activeNetwork.isFalsePostiveNetwork()
                    || activeNetwork.isRTNFalsePostiveNetwork()
                    || activeNetwork.isBlackListedInPreAuth()) {
                retriable =false;
            }
        }
        return retriable;
    }

    /**
     * Returns true for any active OS network, Wi-Fi included. onMobileConnected then posts the MDS
     * event only for mobile types, so true does not imply an MDS event was posted.
     */
    public final boolean checkAndNotifyMDSConnection() {
        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                AppLogger.i("OM.ConnectionManagerSM", "NetworkInfo from OS:", info);
                connected = true;
                onMobileConnected(OsUtil.getNetworkType(info.getType()));
            }
        }
        return connected;
    }

    /**
     * Uses the current mode and shared connecting network. The table moves CancelConnectionEvent
     * from mIdleState to mWifiDisconnectingState.
     */
    public final void connectionAttemptRejected() {
        AppLogger.i("OM.ConnectionManagerSM", "cancelling connection attempt in progress");
        CancelConnectionEvent event = new CancelConnectionEvent(mConnectMode, mConnectingNetwork);
        event.setAccumulator(ConnectionAccumulatorHelper.getInstance().getActiveAccumulator());
        super.postEvent(event);
    }

    @Override
    protected final void createStates() {
        mIdleState = new GenericState(this);
        mDisconnectedState = new IdleState(this);
        mConnectingState = new ConnectingState(this);
        mConnectionFailedState = new ConnectionFailedState(this);
        mIpAcquiredState = new IpAcquiredState(this);
        mAmIOnTestState = new AmIOnState(this);
        mAmIOnFailedState = new AmIOnFailedState(this);
        mLoginState = new PreAuthState(this);
        mLoggingInState = new LoggingInState(this);
        mLoginSuccessState = new LoginSuccessState(this);
        mWifiConnectedState = new WifiConnectedState(this);
        mWalledGardenState = new WalledGardenState(this);
        mLinkLocalState = new LinkLocalState(this);
        mLoggingOutState = new LoggingOutState(this);
        mLogoutDoneState = new LogoutDoneState(this);
        mWifiDisconnectingState = new WifiDisconnectingState(this);
        mWifiDisconnectedState = new WifiDisconnectedState(this);
        mMdsConnectedState = new MdsConnectedState(this);
        mMdsDisconnectedState = new MdsDisconnectedState(this);
    }

    public final void delete(WiFiNetwork network) {
        AppLogger.i("OM.ConnectionManagerSM", "delete: " + network.ssid);
        mWiFiManager.delete(network);
    }

    /**
     * Chooses between logout, direct disconnect and cancel from the active network's access type
     * and the current state. It holds the lock throughout, and with no active network it returns
     * before recording anything.
     */
    public final void disconnect(ConnectionEventType connectionEventType) {
        synchronized (this) {
            AppLogger.i("OM.ConnectionManagerSM", "disconnect called with ",
                    connectionEventType.toString());
            WiFiNetwork network = NetworkService.getInstance().getActiveNetwork();
            if (network == null) {
                AppLogger.e("OM.ConnectionManagerSM", "no active network to disconnect!!");
                return;
            }
            Accumulator accumulator = ConnectionAccumulatorHelper.getInstance()
                    .getActiveAccumulator();
            // Stamps DisconnectStartTime on the active accumulator before any event is posted, so
            // every path below carries it.
            LeafAccumulator disconnectTime = new LeafAccumulator("DisconnectStartTime",
                    TimeUtil.getCurrentTime());
            accumulator.addLeafAccumulator(disconnectTime);
            // The disconnect reason is recorded with the auto-connect manager whichever path
            // follows.
            this.mACM.recordConnectionEvent(network, connectionEventType);
            if (isWifiConnected()) {
                AppLogger.i("OM.ConnectionManagerSM",
                        "Will try logout and then issue disconnect");
                HotspotProvider accessType = network.getAccessType();
                // Networks flagged as RTN false positive are handled as Other, so they skip the
                // logout cases and fall to default.
                if (network.isRTNFalsePostiveNetwork()) {
                    accessType = HotspotProvider.Other;
                }
                switch (accessType) {
                    // These provider types log out first: the LogoutEvent moves
                    // mWifiConnectedState to logging out, then to logout done, then to Wi-Fi
                    // disconnecting.
                    case CG:
                    case DeviceScape:
                    case GC:
                    case GIS:                    
                        LogoutEvent logoutEvent = new LogoutEvent(accessType, mConnectMode,
                                network);
                        accumulator = ConnectionAccumulatorHelper.getInstance().
                            getActiveAccumulator();
                        logoutEvent.setAccumulator(accumulator);
                        super.postEvent(logoutEvent);
                        AppLogger.i("OM.ConnectionManagerSM",
                                "posted LogOutEvent to start logout session");
                        break;
                    // FHIS and OCR networks disconnect directly only when they came from the
                    // directory. Otherwise this branch posts nothing.
                    case FHIS:                        
                    case OCR:
                        if (network.isDirectoryNetwork()) {
                            AppLogger.i("OM.ConnectionManagerSM",
                                    "logout not required, initiating WiFi disconnect");
                                disconnect(network);
                            }
                            break;

                        // Other types disconnect only when removeNetworkConfigAllowed agrees,
                        // which means a directory or open network.
                        default:
                            if (removeNetworkConfigAllowed(network)) {
                                AppLogger.i("OM.ConnectionManagerSM",
                                        "logout not required, initiating WiFi disconnect");
                                disconnect(network);
                            }
                }
            } else {
                // In a walled garden no login has completed, so the link is dropped directly. Any
                // other not-connected state is treated as an attempt in progress and cancelled.
                if (isWifiRequiresLogin()) {
                    AppLogger.i("OM.ConnectionManagerSM",
                            "connected network is behind gateway, issuing disconnect");
                    disconnect(network);
                } else {
                    AppLogger.i("OM.ConnectionManagerSM",
                            "connection is in progress, cancelling connection attempt.");
                    connectionAttemptRejected();
                }
            }
        }
    }

    /**
     * Posts the request with the current mode and the active accumulator. onEvent reports it
     * unhandled when the machine is disconnected or only has mobile data.
     */
    public final void disconnect(WiFiNetwork connectingNetwork) {
        synchronized (this) {
            AppLogger.i("OM.ConnectionManagerSM", "disconnect called for ",
                    connectingNetwork.ssid);
            DisconnectRequestEvent event = new DisconnectRequestEvent(mConnectMode,
                    connectingNetwork);
            Accumulator accumulator = ConnectionAccumulatorHelper.getInstance()
                    .getActiveAccumulator();
            event.setAccumulator(accumulator);
            super.postEvent(event);
        }
    }

    /**
     * Queues delayed removal only for networks that need authentication and already have an OS
     * configuration. Null networks and empty SSIDs are ignored.
     */
    public final void doLazyRemoval(WiFiNetwork nw, ConnectionOrigin mode) {
        if (nw != null && !StringUtils.isNullOrEmpty(nw.ssid)) {
            boolean needsLazyFlush = nw.requiresAuthentication();
            if (needsLazyFlush) {
                needsLazyFlush = WifiUtil.isConfigurationExists(nw);
                if (needsLazyFlush) {
                    AppLogger.i("OM.ConnectionManagerSM", "queue lazy removal: ", nw.ssid,
                            "mode:", mode);
                    long currentTime = System.currentTimeMillis();
                    // 90000 × 6 = 540000 ms, so the handler receives message 6 nine minutes later.
                    // The entry records the absolute trigger time alongside the SSID and mode.
                    // Repeated calls add duplicate entries and messages.
                    long delay = 90000 * 6;
                    long triggerTime = currentTime + delay;
                    LazySsid lazyInfo = new LazySsid(this, nw.ssid, triggerTime, mode);
                    mLazyList.add(lazyInfo);
                    mHandler.sendEmptyMessageDelayed(6, delay);
                }
            }
        }
    }

    public final boolean enableWiFi(boolean forceLogin) {
        AppLogger.i("OM.ConnectionManagerSM", "enableWiFi");
        return this.mWiFiManager.enableWifi(forceLogin);
    }

    public final AppVisibility getAppVisibilityDuringConnection() {
        return this.mAppVisibilityTracker.getAppVisibilityDuringConnection();
    }

    public final AutoConnectManager getAutoConnectManager() {
        return this.mACM;
    }

    public final ConnectionOrigin getConnectMode() {
        return this.mConnectMode;
    }

    public final WiFiNetwork getConnectingNetwork() {
        return mConnectingNetwork;
    }

    @Override
    public final BaseState getFinalState() {
        return this.mFinalState;
    }

    /**
     * The machine starts in mDisconnectedState, an IdleState, not in the GenericState held in
     * mIdleState.
     */
    @Override
    public final BaseState getInitialState() {
        return this.mDisconnectedState;
    }

    /**
     * Linear search that returns the first entry whose SSID matches exactly. It returns null for a
     * null SSID or an empty list.
     */
    public final LazySsid getLazyInfo(String ssid) {
        if (ssid != null && this.mLazyList != null && this.mLazyList.size() > 0) {
            Iterator iterator = this.mLazyList.iterator();

            while (iterator.hasNext()) {
                LazySsid next = (LazySsid) iterator.next();
                if (next.ssid != null && next.ssid.equals(ssid)) {
                    AppLogger.i("OM.ConnectionManagerSM", ssid, "is in lazy cache");
                    return next;
                }
            }
        }

        return null;
    }

    /**
     * Passes 4 as the number of signal levels to the Wi-Fi machine's calculation.
     */
    public final int getSignalLevel(int rssi) {
        return this.mWiFiManager.calculateSignalLevel(rssi, 4);
    }

    public final Date getWifiConnectedTime() {
        return this.mWifiConnectedTime;
    }

    public final Date getWifiConnectingTime() {
        return this.mWifiConnectingTime;
    }

    public final WifiConnectionInfo getWifiConnectionInfo() {
        return this.mWiFiManager.getConnectionInfo();
    }

    public final WifiStateMachine getWifiSM() {
        return this.mWiFiManager;
    }

    public final int getWifiState() {
        return this.mWiFiManager.getWifiState();
    }

    /**
     * Refreshes the shared session id and returns it. retryConnection uses it so that each retry
     * counts as a new session.
     */
    public final String incrementSessionId() {
        return SessionId.refreshSessionId();
    }

    @Override
    protected final void initializeTransitionTable() {
        // Each row is (event, from state, to state). The four rows from the GenericState cover
        // requests, cancels and Wi-Fi loss.
        addTransition(ConnectRequestEvent.class, mIdleState, mConnectingState);
        addTransition(DisconnectRequestEvent.class, mIdleState, mWifiDisconnectingState);
        addTransition(CancelConnectionEvent.class, mIdleState, mWifiDisconnectingState);
        addTransition(WifiDisconnectedEvent.class, mIdleState, mWifiDisconnectedState);
        // LinkConnectingEvent enters connecting from disconnected, mobile-only or failed-test
        // states, and loops on mConnectingState itself when the OS reports progress more than
        // once.
        addTransition(LinkConnectingEvent.class, mDisconnectedState, mConnectingState);
        addTransition(LinkConnectingEvent.class, mMdsConnectedState, mConnectingState);
        addTransition(ConnectionFailedEvent.class, mConnectingState, mConnectionFailedState);
        // IPAcquiredEvent is accepted from mDisconnectedState as well, so a link the OS brought up
        // without a request still reaches mIpAcquiredState.
        addTransition(IPAcquiredEvent.class, mDisconnectedState, mIpAcquiredState);
        addTransition(MdsConnectedEvent.class, mDisconnectedState, mMdsConnectedState);
        addTransition(LinkConnectingEvent.class, mConnectingState, mConnectingState);
        addTransition(LinkLocalEvent.class, mConnectingState, mLinkLocalState);
        addTransition(IPAcquiredEvent.class, mConnectingState, mIpAcquiredState);
        // Normal path: connecting, IP acquired, reachability test, then either WifiConnected
        // directly or pre-auth, logging in, login success and WifiConnected.
        addTransition(TestAmIOnEvent.class, mIpAcquiredState, mAmIOnTestState);
        addTransition(AmIOnFailureEvent.class, mAmIOnTestState, mAmIOnFailedState);
        // A reachability test can be rerun from a failed test or from a walled garden, which
        // retryConnection relies on.
        addTransition(TestAmIOnEvent.class, mAmIOnFailedState, mAmIOnTestState);
        addTransition(LinkConnectingEvent.class, mAmIOnFailedState, mConnectingState);
        addTransition(PreAuthEvent.class, mAmIOnTestState, mLoginState);
        addTransition(WifiConnectedEvent.class, mAmIOnTestState, mWifiConnectedState);
        addTransition(LoginEvent.class, mLoginState, mLoggingInState);
        addTransition(LoginSuccessEvent.class, mLoggingInState, mLoginSuccessState);
        addTransition(ConnectionFailedEvent.class, mLoggingInState, mConnectionFailedState);
        addTransition(WifiConnectedEvent.class, mLoginSuccessState, mWifiConnectedState);
        // Five states can fall into the walled garden, and from there the machine can retest, log
        // in or become connected.
        addTransition(WalledGardenEvent.class, mAmIOnTestState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mLoggingInState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mLoginState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mConnectionFailedState, mWalledGardenState);
        addTransition(WalledGardenEvent.class, mWifiConnectedState, mWalledGardenState);
        addTransition(TestAmIOnEvent.class, mWalledGardenState, mAmIOnTestState);
        addTransition(WifiConnectedEvent.class, mWalledGardenState, mWifiConnectedState);        
        addTransition(LoginEvent.class, mWalledGardenState, mLoggingInState);
        // Logout path from connected: logging out, logout done, then Wi-Fi disconnecting.
        addTransition(LogoutEvent.class, mWifiConnectedState, mLoggingOutState);
        addTransition(LogoutCompleteEvent.class, mLoggingOutState, mLogoutDoneState);
        addTransition(WifiDisconnectingEvent.class, mLogoutDoneState, mWifiDisconnectingState);
        addTransition(MdsDisconnectedEvent.class, mMdsConnectedState, mMdsDisconnectedState);
        // DisconnectDoneEvent returns mobile-disconnected, Wi-Fi-disconnected and
        // connection-failed states to mDisconnectedState.
        addTransition(DisconnectDoneEvent.class, mMdsDisconnectedState, mDisconnectedState);
        addTransition(DisconnectDoneEvent.class, mWifiDisconnectedState, mDisconnectedState);
        addTransition(DisconnectDoneEvent.class, mConnectionFailedState, mDisconnectedState);

        // mWifiDisconnectingState gets a timeout of 4 in the base machine's units.
        setStateTimeout(mWifiDisconnectingState, 4);
    }

    /**
     * Starts only the pre-connect phase. Nothing is posted to the state machine here; the proceed
     * broadcast later leads to the actual connect. Null networks are ignored silently, and
     * SSID-less networks are logged and dropped.
     */
    public final void initiateConnection(ConnectionOrigin mode, WiFiNetwork network) {
        synchronized (this) {         
            if (network != null) {
                if (!network.ssidDefined()) {
                    AppLogger.i("OM.ConnectionManagerSM",
                            "not initiating preconnect request as SSID is empty");
                    return;
                }
                AppLogger.i("OM.ConnectionManagerSM", "initiating preconnect request for: ",
                        network.ssid);
                setAppVisibilityDuringConnection(network, mode);
                mPreConnectPhase = true;
                EventCenter.getInstance().broadcast(new OMPreConnectEvent(network, mode));
            }
        }
    }

    /**
     * Returns true whenever a request was queued, even when its network is null and nothing is
     * broadcast. The queue is always emptied. The stored mode becomes mConnectMode before the
     * proceed event is broadcast.
     */
    public final boolean initiatePendingConnection() {
        boolean execPendingRequest = true;
        if (mPendingRequest != null) {
            WiFiNetwork nw = mPendingRequest.getNetwork();
            if (nw != null) {
                AppLogger.i("OM.ConnectionManagerSM", "initiating ", mPendingRequest.toString());
                this.mConnectMode = mPendingRequest.getConnectionMode();
                EventCenter.getInstance().broadcast(new OMProceedConnectEvent(nw, mConnectMode));
            }
            mPendingRequest = null;
        } else {
            execPendingRequest = false;
            AppLogger.i("OM.ConnectionManagerSM", "no pending connection requests to process");
        }
        return execPendingRequest;
    }

    /**
     * Forces an immediate cookie sync through the shared manager; only the first context ever
     * passed matters.
     */
    public final void instantCookieSync(Context context) {
        CookieSyncManager csm = getCookieSyncManager(context);
        csm.sync();
    }

    public final boolean isActivated() {
        return this.mIsConnectionManagerActivated;
    }

    public final boolean isAmIOnFailed() {
        BaseState current = this.getCurrentState();
        return current == this.mAmIOnFailedState;
    }

    public final boolean isAssociated() {
        return this.mWiFiManager.isAssociated();
    }

    public final boolean isAutoConnecEnabled() {
        return this.mCredentialProvider.isAutoConnectEnabled();
    }

    /**
     * Requests from auto-connect, the user or a forced connect count. OS_CONN (inherited links)
     * and UNINITIALIZED do not.
     */
    public final boolean isClientInitiatedConnection() {
        return (mConnectMode == ConnectionOrigin.AUTO_CONN)
                || (mConnectMode == ConnectionOrigin.USER_CONN)
                || (mConnectMode == ConnectionOrigin.FORCED_CONN);
    }

    /**
     * True only when an active network exists and it requires authentication.
     */
    public final boolean isConnectedToiPassNetwork() {
        WiFiNetwork activeNw = NetworkService.getInstance().getActiveNetwork();
        return (activeNw != null) ? activeNw.requiresAuthentication() : false;
    }

    /**
     * Unlike isWifiDisconnected, the mobile-connected state is not counted as disconnected here.
     */
    public final boolean isDisconnected() {
        boolean disconnected = false;
        BaseState current = this.getCurrentState();
        disconnected = (current == this.mDisconnectedState) || (current == this.mWifiDisconnectedState)
                || (current == this.mMdsDisconnectedState);
        return disconnected;
    }

    public final boolean isLoggingIn() {
        BaseState current = this.getCurrentState();
        return current == this.mLoggingInState;
    }

    public final boolean isLoggingOut() {
        BaseState current = this.getCurrentState();
        return current == this.mLoggingOutState;
    }

    public final boolean isMdsConnected() {
        return super.getCurrentState() == this.mMdsConnectedState;
    }

    public final boolean isPreConnectPhase() {
        return this.mPreConnectPhase;
    }

    public final boolean isWifiConnected() {
        BaseState current = this.getCurrentState();
        return current == this.mWifiConnectedState;
    }

    /**
     * Wider than isWifiConnecting, because it also counts the walled garden and a failed
     * reachability test. proceedConnection uses it to decide whether to queue and demote.
     */
    public final boolean isWifiConnectedOrConnecting() {
        return this.isWifiConnecting() || this.isWifiConnected() || this.isWifiRequiresLogin()
                || isAmIOnFailed();
    }

    /**
     * Includes connection-failed and login-success but not link-local, walled-garden or
     * failed-test states.
     */
    public final boolean isWifiConnecting() {
        BaseState current = this.getCurrentState();
        return (current == this.mConnectingState) || (current == this.mIpAcquiredState)
                || (current == this.mAmIOnTestState) || (current == this.mLoginState)
                || (current == this.mLoggingInState) || (current == this.mConnectionFailedState)
                || (current == this.mLoginSuccessState);
    }

    /**
     * Counts mMdsConnectedState, because Wi-Fi is down while only mobile data is up.
     */
    public final boolean isWifiDisconnected() {
        BaseState current = this.getCurrentState();
        return (current == this.mDisconnectedState)
                || (current == this.mWifiDisconnectedState) || (current == this.mMdsConnectedState)
                || (current == this.mMdsDisconnectedState);
    }

    /**
     * Logging out counts as disconnecting, because a logout always ends in the Wi-Fi disconnecting
     * state.
     */
    public final boolean isWifiDisconnecting() {
        BaseState current = this.getCurrentState();
        return (current == this.mWifiDisconnectingState) || this.isLoggingOut();
    }

    public final boolean isWifiEnabled() {
        return this.mWiFiManager.isWifiEnabled();
    }

    public final boolean isWifiRequiresLogin() {
        BaseState current = this.getCurrentState();
        return current == this.mWalledGardenState;
    }

    /**
     * Forwards every response except 17100 to the handler as message 7. A 17100 result reaches the
     * same message only through the login-failure branch of onEvent.
     */
    public final void onAuthNotification(AuthNotification notification) {
        if (notification != null) {
            int responseCode = notification.getResponseCode();
            AppLogger.i("OM.ConnectionManagerSM", "received auth response: ", responseCode);
            if (17100 != responseCode) {
                Message msg = Message.obtain(this.mHandler, 7, (Object) notification);
                this.mHandler.sendMessage(msg);
            }
        } else {
            AppLogger.e("OM.ConnectionManagerSM", "invalid auth notification");
        }
    }

    @Override
    protected final boolean onEvent(StateMachineEvent event) {

        synchronized (this) {
            boolean eventHandled;
            Class c = event.getClass();

            if (c.equals(ConnectRequestEvent.class)) {
                ConnectRequestEvent connRequest = (ConnectRequestEvent) event;
                eventHandled = true;
                // Only a CredentialsState payload is accepted. Its network becomes the shared
                // connecting network and is marked CONNECTING.
                if (connRequest.getPayload() instanceof CredentialsState) {
                    CredentialsState cs = (CredentialsState) connRequest.getPayload();
                    mConnectingNetwork = (WiFiNetwork) cs.getNetwork();
                    mConnectingNetwork.setConnectionStatus(ConnectionState.CONNECTING);                    
                } else {
                    AppLogger.e("OM.ConnectionManagerSM", "invalid event instance");
                    eventHandled = false;
                }
            } else if (c.equals(CancelConnectionEvent.class)) {
                CancelConnectionEvent cancelConnection = (CancelConnectionEvent) event;
                // Counted as handled unless the machine is in mDisconnectedState, but the status
                // changes and broadcasts below run either way.
                eventHandled = super.getCurrentState() != this.mDisconnectedState;
                ConnectionModeEvent payload = (ConnectionModeEvent) cancelConnection.getPayload();
                WiFiNetwork cancelNw = (WiFiNetwork) payload.getNetwork();
                // A network left at WIFI_KEY_REQUIRED never had a ConnectRequestEvent posted by
                // proceedConnection. The cancel therefore also finishes it here: it reports
                // DISCONNECTED, resets the mode and rechecks mobile data.
                boolean connecting = cancelNw.getConnectionStatus() == ConnectionState.WIFI_KEY_REQUIRED;                              
                cancelNw.setConnectionStatus(ConnectionState.CONNECTION_CANCELLED);
                broadcastConnectionState(ConnectionState.CONNECTION_CANCELLED, cancelNw);
                if (connecting) {
                    cancelNw.setConnectionStatus(ConnectionState.DISCONNECTED);
                    broadcastConnectionState(ConnectionState.DISCONNECTED, cancelNw);
                    mConnectMode = ConnectionOrigin.UNINITIALIZED;
                    checkAndNotifyMDSConnection();
                }
            } else if (c.equals(LinkConnectingEvent.class)) {
                LinkConnectingEvent modeEvent = (LinkConnectingEvent) event;
                eventHandled = true;
                // Stamped on every link-connecting report, including repeated ones during the same
                // attempt.
                mWifiConnectingTime = new Date();
                if (modeEvent.getPayload() instanceof WifiPayload) {
                    WifiPayload wnp = (WifiPayload) modeEvent.getPayload();
                    WiFiNetwork nw = wnp.getWifiNetwork();

                    // Each new link attempt clears the pre-auth blacklist flag, which
                    // canRetryConnection checks.
                    nw.setBlackListedInPreAuth(false);                   
                    
                    if (nw.ssidDefined()) {
                        // the OS may be connecting to a different SSID than requested
                        if (!mConnectingNetwork.isSsidSame(nw)) {
                            if (mConnectingNetwork.isDirectoryNetwork()) {
                                 AppLogger.e("OM.ConnectionManagerSM",
                                        "disconnecting the network.");
                            }
                            mConnectingNetwork = nw;
                        }
                    }
                } else {
                    AppLogger.e("OM.ConnectionManagerSM", "invalid event instance");
                    eventHandled = false;
                }

            } else if (c.equals(ObtainIPAddrEvent.class)) {
                eventHandled = true;
            } else if (c.equals(ConnectionFailedEvent.class)) {
                ConnectionFailedEvent cfEvent = (ConnectionFailedEvent) event;
                NetworkConnectionEvent ncEvent = (NetworkConnectionEvent) cfEvent.getPayload();
                eventHandled = true;
                if (ncEvent instanceof AssociationFailedEvent) {
                    // nothing to handle here yet.
                } else if (ncEvent instanceof LoginResultEvent) {
                    // send demote event to ACM for demoting the network.
                    LoginResultEvent lrEvent = (LoginResultEvent) ncEvent;
                    WiFiNetwork nw = (WiFiNetwork) lrEvent.getNetwork();
                    int loginResult = lrEvent.getLoginResult();
                    boolean demoteNetwork = false;
                    // Demotion applies only to GIS logins. Results 17105 or 17103 on a user
                    // connection demote. Any other GIS failure demotes only when mConnectMode is
                    // not auto, user or forced, such as an inherited OS_CONN link.
                    if (lrEvent.getAuthMethod() == HotspotProvider.GIS) {
                        if ((loginResult == 17105 || loginResult == 17103) &&
                                (lrEvent.getConnectionMode() == ConnectionOrigin.USER_CONN)) {
                            demoteNetwork = true;
                        } else if (!isClientInitiatedConnection()) {
                            demoteNetwork = true;
                        }
                    }
                    
                    if (demoteNetwork) {
                        this.mACM.recordConnectionEvent(nw, ConnectionEventType.DEMOTE);
                    }
                    // Result 17100 is wrapped in a GisAuthNotification and sent as handler message
                    // 7, the route onAuthNotification skips for that code.
                    if (17100 == loginResult) {
                        GisAuthNotification gisCaptchaNotify = new GisAuthNotification(loginResult);
                        Message msg = Message.obtain(this.mHandler, 7, (Object) gisCaptchaNotify);
                        this.mHandler.sendMessage(msg);
                    }
                } else {
                    eventHandled = false;
                }
               
            } else if (c.equals(WifiKeyRequiredEvent.class) || c.equals(
                    WifiKeyInvalidEvent.class)) {
                eventHandled = true;
            } else if (c.equals(LinkLocalEvent.class)) {
                eventHandled = true;
            } else if (c.equals(IPAcquiredEvent.class)) {
                eventHandled = true;

                // Each newly acquired address starts with an empty RTN accumulator.
                RtnAccumulatorHelper.getInstance().clearRTNAccumulator();
 
                AppLogger.i("OM.ConnectionManagerSM", "RECEIVED_IP: ",
                         this.mWiFiManager.getDhcpInfo(),
                        " SSID: ",this.mWiFiManager.getConnectionInfo().getSSID(),
                        " AccessType: ", getActiveAccessType() );
                
            } else if (c.equals(TestAmIOnEvent.class)) {
                TestAmIOnEvent testAmIOnEvent = (TestAmIOnEvent) event;
                eventHandled = onTestAmIOn(testAmIOnEvent);
            } else if (c.equals(AmIOnFailureEvent.class)) {
                eventHandled = true;
            } else if (c.equals(PreAuthEvent.class)) {
                eventHandled = true;
                PreAuthEvent gisLoginEvent = (PreAuthEvent) event;
                // Pre-auth always fetches credentials with the flag true, whereas
                // proceedConnection passes whether the access type is OCR.
                Credentials credentials = mCredentialProvider.getCredentials(true);
                gisLoginEvent.setCredentials(credentials);
            } else if (c.equals(WalledGardenEvent.class)) {
                eventHandled = true;
                AppLogger.i("OM.ConnectionManagerSM",
                        "current network in associated, posssibly no internet");
            } else if (c.equals(LoginEvent.class)) {
                eventHandled = true;
                LoginEvent loginEvent = (LoginEvent) event;
                // The payload must be an AmIOnSession. The login event is filled with the current
                // mode and the configured reachability list, and for FHIS networks with the FHIS
                // database plus the network's BSSID and SSID.
                AmIOnSession amIOnSession =  (AmIOnSession) loginEvent.getPayload();
                WiFiNetwork network = (WiFiNetwork) amIOnSession.getNetwork();
                loginEvent.setConnectionMode(mConnectMode);                
                ConfigManager performanceMetrics = ConfigManager.getInstance(mContext);
                loginEvent.setAmIOnList(performanceMetrics.getAmIOnList());
                if (network.getAccessType().equals(HotspotProvider.FHIS)) {
                    NetworkInfo2 nwInfo = new NetworkInfo2();
                    nwInfo.setFhisNetwork(ConfigManager.getInstance(mContext).getFhisDB());
                    nwInfo.setBssid(network.getBSSID());
                    nwInfo.setSsid(network.getSSID());
                    loginEvent.setFhisData(nwInfo);
                }
            } else if (c.equals(LoginSuccessEvent.class)) {
                eventHandled = true;
                LoginSuccessEvent gisLoginEvent = (LoginSuccessEvent) event;
                LoginResultEvent loginResult = (LoginResultEvent) gisLoginEvent.getPayload();
                // A login result of 18050 skips re-registering the client id; every other success
                // registers it.
                if (loginResult.getLoginResult() != 18050) {
                    registerDevicescapeClient();
                }
            } else if (c.equals(LogoutEvent.class)) {
                eventHandled = true;
            } else if (c.equals(LogoutCompleteEvent.class)) {
                eventHandled = true;
            } else if (c.equals(LinkDisconnectedEvent.class)) {
                // The raw link-down event is turned into a WifiDisconnectedEvent, which the table
                // moves from the GenericState to mWifiDisconnectedState. The link event itself has
                // no table row.
                LinkDisconnectedEvent linkDisconnectEvent = (LinkDisconnectedEvent) event;
                eventHandled = true;
                WifiPayload nwPayload = (WifiPayload) linkDisconnectEvent.getPayload();        
                WiFiNetwork nw = nwPayload.getWifiNetwork();
                WifiDisconnectedEvent disconnectEvent = new WifiDisconnectedEvent(nw,
                        this.mConnectMode);
                Accumulator accumulator = ConnectionAccumulatorHelper.getInstance()
                        .getActiveAccumulator();
                disconnectEvent.setAccumulator(accumulator);
                super.postEvent(disconnectEvent);
            } else if (c.equals(WifiConnectedEvent.class)) {
                eventHandled = true;
            } else if (c.equals(WifiDisconnectingEvent.class)) {
                // Only handled while the OS Wi-Fi machine still reports connected or connecting.
                // Otherwise there is nothing to tear down.
                if (!this.mWiFiManager.isConnectedOrConnecting()) {
                    eventHandled = false;
                    AppLogger.i("OM.ConnectionManagerSM", "no active connection found to disconnect");
                } else {
                    eventHandled = true;
                    
                }
            } else if (c.equals(WifiDisconnectedEvent.class)) {
                eventHandled = true;
                WifiDisconnectedEvent disconnectEvent = (WifiDisconnectedEvent) event;
                // Visibility tracking is reset for connection-mode payloads. The disconnect end
                // time is set even when the payload is rejected.
                if (disconnectEvent.getPayload() instanceof ConnectionModeEvent) {
                    this.mAppVisibilityTracker.resetAppVisibility();
                     this.mAppVisibilityTracker.removeListener(); 
                } else {
                    eventHandled = false;
                }
                ConnectionAccumulatorHelper.getInstance().setDisconnectEndTime();
            } else if (c.equals(DisconnectRequestEvent.class)) {
                BaseState current = super.getCurrentState();
                // A disconnect request is refused when Wi-Fi is already down, or when only mobile
                // data is up.
                if (current == this.mDisconnectedState || current == this.mMdsConnectedState) {
                    eventHandled = false;
                } else {
                    eventHandled = true;
                }
            } else if (c.equals(MdsConnectedEvent.class)) {
                eventHandled = true;
                MdsConnectedEvent mdsConnectedEvent = (MdsConnectedEvent) event;
                AppLogger.i("OM.ConnectionManagerSM", "MDS connected");
                // The MDS event gets the accumulator for an MDS connection request instead of the
                // active Wi-Fi one.
                Accumulator accum = ConnectionAccumulatorHelper.getInstance()
                        .getAccumulator(AccumulatorSource.MDS_CONNECTION_REQUEST);
                mdsConnectedEvent.setAccumulator(accum);
            } else if (c.equals(MdsDisconnectedEvent.class)) {
                eventHandled = true;
            } else if (c.equals(DisconnectDoneEvent.class)) {
                eventHandled = true;
                // The previous mode is restored only for Wi-Fi networks, so a mobile
                // DisconnectDone leaves mConnectMode unchanged.
                if (event.getPayload() instanceof ConnectionModeEvent) {
                    ConnectionModeEvent eventObj = (ConnectionModeEvent) event.getPayload();
                    if (eventObj.getNetwork() instanceof WiFiNetwork) {
                        this.mConnectMode = eventObj.getLastConnectionMode();
                    }
                }
            } else {
                eventHandled = false;
            }
            return eventHandled;
        }
    }

    @Override
    public final void onProvisionCallback(OMProvisionEvent callbackEvent) {
        ProvisionState opState = callbackEvent.getOperationState();
        ActivationStatus result = callbackEvent.getResult();
        boolean scanWiFi = callbackEvent.isPersistentWifiScan();
        boolean isProvisionCompleted = (opState == ProvisionState.PROVISION_COMPLETED) ?
                ((result == ActivationStatus.SUCCESS) ? true : false) : false;
        if (isProvisionCompleted) {
            AppLogger.i("OM.ConnectionManagerSM", "on provisioned");
            if (!this.mIsConnectionManagerActivated) {
                mWiFiManager.initialize(mContext, scanWiFi);
                this.mACM = new AutoConnectManager(mContext, this);
                this.mACM.initialize();
                this.registerDevicescapeClient();
                this.mIsConnectionManagerActivated = true;
            }
            if (!mClientIdReceiverRegistered) {
                AppLogger.i("OM.ConnectionManagerSM", "registering for client id intent");

                IntentFilter clientIdFilter = new IntentFilter();
                clientIdFilter.addAction("za.velretro.com.ClientIDReceived");
                mContext.registerReceiver(mClientIdReceiver, clientIdFilter);
                mClientIdReceiverRegistered = true;
            }
            removeiPassEntries();

            boolean useAutoConnect = ServiceLocator.getConfigInstance().hasForceAutoConnectDir();
            AppLogger.i("OM.ConnectionManagerSM", "forced ac Dir?", useAutoConnect);
            if (useAutoConnect) {
                this.mWiFiManager.acquireLock(WifiLockType.WIFI_SCAN_LOCK);
            } else {
                this.mWiFiManager.releaseLock(WifiLockType.WIFI_SCAN_LOCK);
            }
            EventManager.getInstance().dispatchEvent(new StateEvent(), 4);
        }
    }

    @Override
    public final void onWifiNotification(WifiLinkEvent event) {
        StateMachineEvent stateMachineEvent = null;
       
        WifiPayload payload = (WifiPayload) (event.getPayload());
        WiFiNetwork nwFromOS = payload.getWifiNetwork();
        ConnectionState connStat = ConnectionState.DISCONNECTED;
        Accumulator connectionInfoAcc = null;
        WiFiNetwork nw;
        AppLogger.i("OM.ConnectionManagerSM", "received Wifi event: ", event.getName(),
                " network: ", nwFromOS.ssid);
        // Status changes go to the NetworkService copy found by SSID and security, not to the
        // object the OS sent, so every holder of that network sees them.
        nw = NetworkService.getInstance().getNetwork(nwFromOS.ssid, nwFromOS.security);               
        // A BSSID is copied only when present and not all zeros, so a real one is never
        // overwritten by an empty report.
        if (nwFromOS.bssid != null && nwFromOS.bssid.length() > 0 && !nwFromOS.bssid
                .equals("00:00:00:00:00:00")) {
            nw.setBssid(nwFromOS.bssid);
        }

        // Signal values of -99 or lower are treated as absent and leave the stored signal
        // unchanged.
        if (nwFromOS.signal > -99) {
            nw.setSignal(nwFromOS.signal);
        }

        connectionInfoAcc = ConnectionAccumulatorHelper.getInstance().
        getActiveAccumulator();
        
        // With no active accumulator, or no request from this class, a new ConnectionInfo
        // accumulator is installed. An UNINITIALIZED mode marks an inherited connection: the mode
        // becomes OS_CONN and the old accumulator, possibly null, is serialised first.
        if (connectionInfoAcc == null || mConnectMode == ConnectionOrigin.UNINITIALIZED) {
            
            if (mConnectMode == ConnectionOrigin.UNINITIALIZED) {
                AppLogger.i("OM.ConnectionManagerSM", "Possible inherited connection to: ",
                        nw.ssid);
                this.mConnectMode = ConnectionOrigin.OS_CONN;
                AccumulatorRegistry.getInstance().serializeAccumulator(connectionInfoAcc);
                nw.setRoamingAlertShown(false);                 
                setAppVisibilityDuringConnection(nw, mConnectMode);

            }
            connectionInfoAcc = new Accumulator("ConnectionInfo");
            ConnectionAccumulatorHelper.getInstance().setActiveAccumulator(connectionInfoAcc);

        }
        
        // Ensures the NetworkInfo child exists; updateOnNetStats later reads the access point MAC
        // from it.
        if (!connectionInfoAcc.hasChildAccumulator("NetworkInfo")) {
            AppLogger.i("OM.ConnectionManagerSM",
                    "Network Info accumulator not found, creating one..");
            ConnectionAccumulatorHelper.getInstance().setConnectionInfo(nw, mConnectMode, mContext,
                    connectionInfoAcc);
        }

        AppLogger.d("OM.ConnectionManagerSM", "fetched from NetworkService: ", nw.ssid);

        // Maps each OS link event to a status to broadcast and an event to post. Initiated and
        // connecting both post LinkConnectingEvent, and a connected link posts IPAcquiredEvent
        // with the current address and DHCP data.
        if (event instanceof LinkInitiatedEvent) {
            connStat = ConnectionState.LINK_CONNECTING;
            stateMachineEvent = new LinkConnectingEvent(nw); 
        } else if (event instanceof LinkConnectingEvent) {
            connStat = ConnectionState.LINK_CONNECTING;
            stateMachineEvent = new LinkConnectingEvent(nw);
        } else if (event instanceof ObtainIPAddrEvent) {
            AppLogger.i("OM.ConnectionManagerSM", "Obtaining IP: ", nw.ssid);
            connStat = ConnectionState.OBTAINING_IP;
            stateMachineEvent = new ObtainIPAddrEvent(nw);
        } else if (event instanceof LinkIPFailedEvent) {
            AppLogger.i("OM.ConnectionManagerSM", "IP acquisition failed for network: ",
                    nw.ssid);
            connStat = ConnectionState.IP_CONFIG_FAILED;
            stateMachineEvent = new ConnectionFailedEvent(WifiError.FAILED_TO_OBTAIN_IP,
                    mConnectMode, nw);
        } else if (event instanceof LinkAssociationFailedEvent) {
            AppLogger.i("OM.ConnectionManagerSM", "Association failed: ", nw.ssid);
            connStat = ConnectionState.ASSOCIATION_FAILED;
            stateMachineEvent = new ConnectionFailedEvent(WifiError.ASSOCIATION_FAILED,
                    mConnectMode, nw);
        } else if (event instanceof LinkConnectedEvent) {
            connStat = ConnectionState.LINK_CONNECTED;
            String ipAddress = mWiFiManager.getIpAddress();
            DhcpInfo2 dhcpInfo = this.mWiFiManager.getDhcpInfo();
            stateMachineEvent = new IPAcquiredEvent(this.mConnectMode, nw, ipAddress, dhcpInfo);
        } else if (event instanceof WifiKeyRequiredEvent) {
            connStat = ConnectionState.WIFI_KEY_REQUIRED;
        } else if (event instanceof WifiKeyInvalidEvent) {
            AppLogger.i("OM.ConnectionManagerSM", "Association failed (******): ", nw.ssid);
            connStat = ConnectionState.WIFI_KEY_INVALID;
            stateMachineEvent = new ConnectionFailedEvent(WifiError.WIFI_KEY_INVALID, mConnectMode,
                    nw);
        } else if (event instanceof LinkAuthenticatingEvent) {
            // nothing is reported while the link authenticates
        } else if (event instanceof LinkAuthenticationFailed) {
            connStat = ConnectionState.LOGIN_FAILED;
            stateMachineEvent = new ConnectionFailedEvent(
                    WifiError.EAP_AUTHENTICATION_FAILURE, mConnectMode, nw);
        } else if (event instanceof LinkDisconnectingEvent) {
            AppLogger.i("OM.ConnectionManagerSM", "disassociating: ", nw.ssid);
            connStat = ConnectionState.DISCONNECTING;
            stateMachineEvent = new LinkDisconnectingEvent(nw);
        } else if (event instanceof LinkDisconnectedEvent) {
            AppLogger.i("OM.ConnectionManagerSM", "disassociated: ", nw.ssid);
            stateMachineEvent = new LinkDisconnectedEvent(nw); 
        }

        // Failures and disconnects are not broadcast here; failures travel as
        // ConnectionFailedEvent. Example: a LinkConnectedEvent broadcasts LINK_CONNECTED and posts
        // IPAcquiredEvent, moving connecting to IP acquired.
        if ((connStat != ConnectionState.DISCONNECTED) && (connStat != ConnectionState
                .IP_CONFIG_FAILED)
                && (connStat != ConnectionState.ASSOCIATION_FAILED) && (connStat != ConnectionState.
                WIFI_KEY_INVALID)
                && (connStat != ConnectionState.LOGIN_FAILED)) {
            nw.setConnectionStatus(connStat);
            broadcastConnectionState(connStat, nw);
        }

        if (stateMachineEvent != null) {
            // Every posted event carries this connection's accumulator.
            stateMachineEvent.setAccumulator(connectionInfoAcc);
            super.postEvent(stateMachineEvent);
        }
    }

    /**
     * True only for a non-empty SSID that is either a directory network or has no security.
     * disconnect uses it to choose a direct disconnect.
     */
    public final boolean removeNetworkConfigAllowed(WiFiNetwork nw) {
        boolean allowed = false;
        if (!StringUtils.isNullOrEmpty(nw.ssid)) {

            if (nw.isDirectoryNetwork() || !nw.hasSecurity()) {
                AppLogger.i("OM.ConnectionManagerSM", "removeNetworkConfigAllowed returns true");
                allowed = true;
            }
        }

        return allowed;
    }

    /**
     * Deletes OS Wi-Fi configurations whose first stored record came from the directory, keyed by
     * SSID with "Open", but keeps the network currently connected or connecting. A null list does
     * nothing, and a null entry stops the whole scan.
     */
    public final void removeiPassEntries() {
        List savedSet = this.mWiFiManager.getConfiguredAccessPts();
        IpassNwListStore store = IpassNwListStore.getInstance(this.mContext);
        String connectedSsid = this.mWiFiManager.isConnectedOrConnecting() ?
                this.mWiFiManager.getConnectionInfo().getSSID() : "";
        if (savedSet != null) {
            AppLogger.i("OM.ConnectionManagerSM", "removing stale Wifi network entries");
            Iterator iterator = savedSet.iterator();

            while (iterator.hasNext()) {
                WifiConfiguration config = (WifiConfiguration) iterator.next();
                if (config == null) {
                    AppLogger.i("OM.ConnectionManagerSM", "No valid Wifi configuration found");
                    break;
                }

                String wifiSsid = WiFiNetwork.stripSsidQuotes(config.SSID);
                AccessTrackedList objects = store.getNetworkRecord(wifiSsid,
                        "Open");
                if (objects != null && ((WifiNetworkRecord) objects.get(0)).getSource() ==
                        IdentitySearchMode.DIRECTORY && !((WifiNetworkRecord) objects.get(0))
                        .getSsid().equals(connectedSsid)) {
                    AppLogger.i("OM.ConnectionManagerSM", String.format(
                            "flushing : %s (%d)", config.SSID, Integer.valueOf(config.networkId)));
                    this.mWiFiManager.delete(config.networkId);
                }
            }
        }

    }

    /**
     * Looks up the authenticator for the active access type (Unknown when none). Only
     * authenticators that can reset a captcha timeout are affected.
     */
    public final void resetPollTime() {
        AppLogger.i("OM.ConnectionManagerSM", "resetPollTime");
        AuthService authenticator = AuthenticatorFactory
                .getAuthenticator(getActiveAccessType());

        if (authenticator != null && authenticator instanceof CaptchaTimeoutResettable) {
            ((CaptchaTimeoutResettable) authenticator).resetCaptchaTimeOut();
        }
    }

    /**
     * Allowed only after a failed reachability test or in a walled garden, the states from which
     * the table accepts TestAmIOnEvent. The retry is treated as a new user connection with a fresh
     * session id and a reset auth-record iteration. canRetryConnection also confirms that an
     * active network exists.
     */
    public final void retryConnection() {
        if (!isAmIOnFailed() && !isWifiRequiresLogin()) {
            AppLogger.e("OM.ConnectionManagerSM", "Cannot retry connection in " +
                    getCurrentState());
        } else {
            WiFiNetwork currentNetwork = NetworkService.getInstance().getActiveNetwork();
            ArrayList amiOns = ConfigManager.getInstance(mContext).getAmIOnList();
            Accumulator accumulator =
                    ConnectionAccumulatorHelper.getInstance().getAccumulator(
                        AccumulatorSource.AMION_RETRY);
            incrementSessionId();
            mConnectMode = ConnectionOrigin.USER_CONN;
            this.setAppVisibilityDuringConnection(currentNetwork, mConnectMode);
            currentNetwork.resetAuthRecordIteration();
            TestAmIOnEvent event =
                    new TestAmIOnEvent(amiOns, this.mConnectMode, currentNetwork, true);
            event.setAccumulator(accumulator);
            super.postEvent(event);
        }
    }

    /**
     * Visibility is tracked only for networks that support assessment. Others are logged and
     * skipped.
     */
    public final void setAppVisibilityDuringConnection(WiFiNetwork nw, ConnectionOrigin connMode) {
        if (!nw.isAssessSupported()) {
            AppLogger.i("OM.ConnectionManagerSM",
                    "INR Params not required to be set.return");
        } else {
            this.mAppVisibilityTracker.setAppVisibilityDuringConnection(nw, connMode);
        }
    }

    public final void startCookieSync(Context context) {
        CookieSyncManager csm = getCookieSyncManager(context);
        csm.startSync();
    }

    public final void stopCookieSync(Context context) {
        CookieSyncManager csm = getCookieSyncManager(context);
        csm.stopSync();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder()
                .append("### ConnectionMgr\n")
                .append("mConnectingNetwork=")
                .append(mConnectingNetwork)
                .append("\n")
                .append("AccessType=")
                .append(mConnectingNetwork.getAccessType())
                .append("\n")
                .append("mNaiString= ")
                .append("\n")
                .append(this.mWiFiManager != null ? this.mWiFiManager.toString() :
                        "mWiFiManager==null\n")
                .append(this.mACM != null ? this.mACM.toString() : "mACM==null\n");
        sb.append("LazyFlushList: ");
        sb.append(this.mLazyList.toString());
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Drops the status listener. onLoginEvent checks for null before notifying.
     */
    public final void unregisterCallback() {
        this.mCallback = null;
    }

    /**
     * Stores the network's new key through the Wi-Fi machine and returns its result.
     */
    public final boolean updateNetworkKey(WiFiNetwork network) {
        AppLogger.i("OM.ConnectionManagerSM", "updateNetworkKey for network: " + network.ssid);
        return this.mWiFiManager.updateKey(network);
    }

    /**
     * Gives getInstance the base class's string form, since toString here is overridden with a
     * detailed dump.
     */
    private String superToString() {
        return super.toString();
    }

}
