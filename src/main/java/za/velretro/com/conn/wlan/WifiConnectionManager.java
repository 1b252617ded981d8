package za.velretro.com.conn.wlan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.wlan.events.LinkAuthenticatingEvent;
import za.velretro.com.conn.wlan.events.LinkAuthenticationFailed;
import za.velretro.com.conn.wlan.events.LinkConnectingEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectedEvent;
import za.velretro.com.conn.wlan.events.LinkInitiatedEvent;
import za.velretro.com.conn.wlan.events.WifiKeyInvalidEvent;
import za.velretro.com.conn.wlan.events.WifiKeyRequiredEvent;
import za.velretro.com.conn.wlan.events.WifiLinkEvent;
import za.velretro.com.events.wifi.OMWiFiNetworkChangedEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;
import za.velretro.com.events.wifi.OMWiFiSupplicantStateEvent;
import za.velretro.com.state.LinkState;
import za.velretro.com.state.SupplicantState2;

/**
 * Class for Managing Wifi connections
 */
public final class WifiConnectionManager {

    private final int defaultFlags = 0;
    public WifiLockManager primaryChannel;
    public WifiLockManager secondaryChannel;

    /**
     * Wifi manager instance
     */
    WifiManager wifiManager;

    /**
     * Instance of the Context in use
     */
    Context context;

    /**
     * Link state
     */
    LinkState linkState = LinkState.LINK_IDLE;
    private SupplicantState2 supplicantState = SupplicantState2.UNINITIALIZED;

    int wifiState = WifiManager.WIFI_STATE_UNKNOWN;

    /**
     * Callback to handle link events
     */
    private WifiLinkListener linkListener;

    /**
     * Handler to manage timeouts
     */
    private Handler handler = new LinkTimeoutHandler(this);

    /**
     * Access Point currently being connected to
     */
    WiFiNetwork currentAccessPoint;

    /**
     * Cached WiFi Config for connected Access Point
     */
    private WifiConfiguration activeConfig;

    /**
     * Wifi message event center
     */
    private EventCenter eventCenter;

    /**
     * Handlers for wifi events
     */
    private WifiStateListener wifiStateSubscriber;
    private NetworkStateListener networkChangedSubscriber;
    private SupplicantStateListener supplicantStateSubscriber;

    /**
     * Time when connection attempt was last started
     */
    private long lastConnectStartMillis = 0;


    private List pendingList = new ArrayList();

    /**
     * Connection state
     */
    boolean associated = false;
    boolean connecting = false;



    /**
     * Creates an instance of wifi connection manager.
     * @param context The application context
     * @param linkListener Link listener for link events
     */
    public WifiConnectionManager(Context context, WifiLinkListener linkListener) {
        super();

        AppLogger.i("OM.WifiManager", String.format("constructor %d", this.hashCode()));

        this.context = context;
        this.linkListener = linkListener;

        // Get a reference to the Wifi Service
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

        // Create an empty access point to hold the current connected to AP.
        currentAccessPoint = new WiFiNetwork("", "", "", 0, 0);

        // Get a reference to the singleton event center
        eventCenter = EventCenter.getInstance();

        // Create the event listener objects to subscribe to different wifi events
        wifiStateSubscriber = new WifiStateListener(this);
        networkChangedSubscriber = new NetworkStateListener(this);
        supplicantStateSubscriber = new SupplicantStateListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    //region PRIVATE METHODS
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Get a reference to WifiConfiguration by Id
     * @param netId Network Id to get
     * @return The reference to the found WifiConfiguration, or null if not found
     */
    private WifiConfiguration getConfigurationById(int netId) {
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration configuration : configurations) {
                if (configuration.networkId == netId) return configuration;
            }
        }
        return null;
    }

    /**
     * Adds an entry for an access point's configuration in the configuration file for
     * Android AccessPoint
     * @param ap            Reference to the access point to save the configuration for
     * @param flags         Flags indicating what should be done when the configuration is added
     * @param pAuthCredential Authentication credentials for the new configuration
     * @return Reference to the configuration that was added, or null if failed
     */
    private WifiConfiguration addConfiguration(WiFiNetwork ap, int flags, Credentials pAuthCredential) {
        WifiConfiguration ret = null;
        // bit 1: enable the network, bit 2: save the configuration
        final boolean enable = ((flags & 1) != 0);
        final boolean save = ((flags & 2) != 0);
        WifiConfiguration cfg = new WifiConfiguration();
        ap.updateWifiConfiguration(cfg, pAuthCredential);
        AppLogger.i("OM.WifiManager", "addConfiguration:Updated Configuration " + wifiConfigToString(cfg, ap, pAuthCredential, App.isDebugBuild(context)));
        // addNetwork returns -1 on failure. Only a real id is copied into cfg and the ap, and only
        // then is the ap marked as configured.
        int netId = wifiManager.addNetwork(cfg);
        if (netId != -1) {
            cfg.networkId = netId;
            AppLogger.i("OM.WifiManager", "addConfiguration:Network Id from addNetwork " + String.valueOf(cfg.networkId));
            ap.setNetworkId(netId);
            ap.setConfigured(true);
            // Both flags are short-circuited, so with a flag bit clear its step is skipped and
            // counts as success. With defaultFlags (0) the network is added but neither enabled
            // nor saved. If enabling or saving fails, null is returned even though the network is
            // already added and the ap already carries its new id.
            if ((!enable || enableNetwork(ap, false)) && (!save || wifiManager.saveConfiguration())) {
                ret = cfg;
                AppLogger.i("OM.WifiManager", "addConfiguration:Returned config " + wifiConfigToString(cfg, ap, pAuthCredential, App.isDebugBuild(context)));
            }
        }
        return ret;
    }

    /**
     * Method to mask the password for 802.1x networks
     * @param config           Config String to mask the password on
     * @param ap               AccessPoint
     * @param cred             Credentials
     * @param isDebugLoggingOn Is debug logging ON
     * @return the config string with the password masked
     */
    private String wifiConfigToString(WifiConfiguration config, WiFiNetwork ap, Credentials cred, boolean isDebugLoggingOn) {
        StringBuilder passBuilder = new StringBuilder();
        String ret;
        App.omAssert(context, config != null, "Config is NULL");
        App.omAssert(context, ap != null, "AccessPt is NULL");

        ret = config.toString();
        // Only networks known not to be 802.1X skip masking. A null networkRecord takes the
        // masking path.
        if (ap.networkRecord != null && !ap.networkRecord.is8021X()) {
            AppLogger.i("OM.WifiManager", "wifiConfigToString(): Not an 802.1x network. Returning WifiConfiguration.toString() AS IS");
        } else {
            String password = "";
            if (cred != null) password = cred.getPassword();
            // The mask has the same length as the password. For example, "abc12" becomes "*****".
            for (int i = 0; i < password.length(); i++) {
                passBuilder.append('*');
            }
            // When debug logging is off, every occurrence of the password in the text is replaced.
            // An empty password leaves the text unchanged.
            if (!isDebugLoggingOn && password.length() > 0) // If debug logging NOT on we need to filter the password.
            {
                AppLogger.i("OM.WifiManager", "wifiConfigToString(): Modifying WifiConfiguration.toString() for 802.1x");
                ret = ret.replace(password, passBuilder.toString());
            }
        }
        return ret;
    }

    /**
     * Schedule a timeout
     * @param accessPoint An access point object
     */
    private void scheduleTimeout(WiFiNetwork accessPoint) {
        cancelTimeout();

        // message 2 is the link timeout
        if (accessPoint.networkRecord != null && accessPoint.networkRecord.getSource() == IdentitySearchMode.DIRECTORY && accessPoint.networkRecord.is8021X())
            handler.sendEmptyMessageDelayed(2, 60000L);
        else handler.sendEmptyMessageDelayed(2, 30000L);
        // Clearing connecting here means the flag is false whenever a link timeout is armed.
        connecting = false;
    }

    /**
     * Disconnect from an access point
     * @param config A configuration
     * @return Return true if successfully disconnect from the access point, otherwise return false.
     */
    private boolean disconnectNetwork(WifiConfiguration config) {
        // disconnect from standard wifi network
        boolean disconnectResult = true;

        boolean callGot = false;
        boolean removeNetHit = false;
        if (null != config) {
            AppLogger.i("OM.WifiManager", String.format("disconnect WiFiNetwork %s (%d)", config.SSID, config.networkId));
            removeNetHit = wifiManager.removeNetwork(config.networkId);
            AppLogger.i("OM.WifiManager", String.format("disconnect WiFiNetwork: removeNetwork returned %b %s (%d)", removeNetHit, config.SSID, config.networkId));
            callGot = wifiManager.saveConfiguration();
            AppLogger.i("OM.WifiManager", String.format("disconnect WiFiNetwork: saveConfiguration returned %b", callGot));
        }

        // A null config never attempts a removal, so it reports false. A successful removal whose
        // save fails also reports false.
        if (!removeNetHit || !callGot) {
            // attempt to remove network failed
            disconnectResult = false;
        }
        return disconnectResult;
    }

    /**
     * Allows the passed in network to be associated with
     * @param ap       Reference to the access point to enable the configuration for
     * @param exclusive if true, disable all other networks.
     * @return True if the network has been enabled
     */
    private boolean enableNetwork(WiFiNetwork ap, boolean exclusive) {
        AppLogger.i("OM.WifiManager", "NEtwork Id" + ap.networkId);
        return wifiManager.enableNetwork(ap.networkId, exclusive);
    }

    /**
     * Get the Configuration that matches the access point
     * @param accessPoint Access Point
     * @return The config that matches, null if none found
     */
    private WifiConfiguration findConfiguration(WiFiNetwork accessPoint) {
        List configuredAPList = getConfiguredAccessPt();
        // The search runs from the end of the list, so if several saved configurations match, the
        // last one in the list is returned.
        for (int j = configuredAPList.size() - 1; j >= 0; j--) {
            WifiConfiguration savedNetwork = (WifiConfiguration) configuredAPList.get(j);
            if (accessPoint.matchesWifiConfiguration(savedNetwork)) return savedNetwork;
        }
        return null;
    }

    /**
     * Get a printable string representation of the passed in Wifi Configuration
     * @param config Configuration to get the printable string for
     * @return The generated printable string
     */
    private static String describeConfiguration(WifiConfiguration config) {
        // The status index is checked against the names table. Out-of-range values are printed as
        // the raw number.
        return "ID: " + config.networkId + " SSID: " + config.SSID + " BSSID: " + config.BSSID + " PRIO: " + config.priority + " STATUS: " + ((config.status < WifiConfiguration.Status.strings.length) ? WifiConfiguration.Status.strings[config.status] : config.status);
    }

    /**
     * Update the priority of the passed in AP to highest
     * @param accessPoint Access Point
     * @return True if operation succeeded
     */
    private boolean updatePriority(WiFiNetwork accessPoint) {
        // Find priority of connected network.
        int lowestPrio = 0;
        boolean retVal = false;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration configuration : list) {
                // Only enabled networks with a different SSID are counted, and the result ends one
                // above the highest of them. For example, with enabled priorities 3 and 7 it
                // becomes 8. With no such network it stays 0.
                if (configuration.status != WifiConfiguration.Status.DISABLED && configuration.priority >= lowestPrio && !accessPoint.isSsidSame(configuration))
                    lowestPrio = configuration.priority + 1;
            }

            // Set the priority above all other enabled networks.
            WifiConfiguration newPriorityConfig = new WifiConfiguration();
            newPriorityConfig.networkId = accessPoint.networkId;
            newPriorityConfig.priority = lowestPrio;
            int networkId = wifiManager.updateNetwork(newPriorityConfig);
            // activeConfig must be set before this method runs. connect assigns it just before
            // calling here. The cached id and priority are written even when updateNetwork
            // returned -1.
            activeConfig.networkId = networkId;
            activeConfig.priority = lowestPrio;
            if (networkId != -1) retVal = true;
            else
                AppLogger.e("OM.WifiManager", String.format("FAILED TO UPDATE NETWORK ID %d TO WITH PRIORITY %d", newPriorityConfig.networkId, newPriorityConfig.priority));
        } else {
            // list is null - that is ok.
            retVal = true;
        }

        return retVal;
    }

    /**
     * Get a printable string of the Wifi state passed in
     * @param state State to get the state for
     * @return The printable Wifi state
     */
    public static String getHumanReadableWifiState(int state) {
        String ret;

        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED: {
                ret = "WIFI_STATE_DISABLED";
                break;
            }
            case WifiManager.WIFI_STATE_ENABLED: {
                ret = "WIFI_STATE_ENABLED";
                break;
            }
            case WifiManager.WIFI_STATE_DISABLING: {
                ret = "WIFI_STATE_DISABLING";
                break;
            }
            case WifiManager.WIFI_STATE_ENABLING: {
                ret = "WIFI_STATE_ENABLING";
                break;
            }
            case WifiManager.WIFI_STATE_UNKNOWN: {
                ret = "WIFI_STATE_UNKNOWN";
                break;
            }
            default: {
                ret = "Some other state!";
                break;
            }
        }
        return ret;
    }

    //endregion



    ///////////////////////////////////////////////////////////////////////////
    //region PACKAGE AND PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////////

    final void cancelTimeout() {
        if (handler.hasMessages(2)) {
            AppLogger.i("OM.WifiManager", "remove timeout message");
            handler.removeMessages(2);
        }
    }

    final void dispatchLinkEvent(WifiLinkEvent event) {
        if (event == null) {
            AppLogger.e("OM.WifiManager", "error... received null WifiStateEvent");
        } else if (linkListener != null) {
            linkListener.onWifiLinkNotification(event);
        }
    }

    final void refreshConnectionInfo() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            AppLogger.e("OM.WifiManager", "getConnectionInfo() is null!");
        } else {
            AppLogger.i("OM.WifiManager", "Current Connection Info: ", info.toString());
            // A network id of -1 means the device is not associated, so nothing is updated.
            if (info.getNetworkId() != -1) {
                String ssid = StringUtils.null2Empty(info.getSSID());
                String bssid = StringUtils.null2Empty(info.getBSSID());
                int ss = info.getRssi();

                // From API 17 getSSID wraps plain SSIDs in quotes. The quotes are stripped so the
                // SSID compares equal to currentAccessPoint.ssid.
                if (App.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // strip quotes around SSID
                    ssid = WiFiNetwork.stripSsidQuotes(ssid);
                }

                if (ssid != null && ssid.length() > 0) {
                    // If the ssid differs from the current access point, replace the current access point
                    if (!ssid.equals(currentAccessPoint.ssid)) {
                        AppLogger.i("OM.WifiManager", "connecting ssid changed,", "Previous:", currentAccessPoint.ssid, "Current:", ssid);
                        // The old access point is announced as disconnected only if one was known.
                        // The clone is sent before clear() empties the shared object.
                        if (!StringUtils.isNullOrEmpty(currentAccessPoint.ssid)) {
                            dispatchLinkEvent(new LinkDisconnectedEvent(currentAccessPoint.clone()));
                            currentAccessPoint.clear();
                        }
                        currentAccessPoint = new WiFiNetwork(ssid, "", "", 0, 0);
                        // The security label defaults to "Open" whenever the connection info or
                        // the saved configuration cannot be found. KeyMgmt.NONE with shared auth
                        // is labelled WEP, and WPA_PSK is labelled WPA2 when RSN is allowed.
                        String chk = "Open";
                        WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
                        if (currentWifiInfo != null && currentWifiInfo.getNetworkId() != -1) {
                            WifiConfiguration wifiConfiguration = getConfigurationById(currentWifiInfo.getNetworkId());
                            if (wifiConfiguration != null) {
                                if (wifiConfiguration.allowedKeyManagement.get(KeyMgmt.NONE))
                                    chk = wifiConfiguration.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED) ? "WEP" : "Open";
                                else if (wifiConfiguration.allowedKeyManagement.get(KeyMgmt.WPA_PSK))
                                    chk = wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.RSN) ? "WPA2" : (wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.WPA) ? "WPA" : "Open");
                                else if (wifiConfiguration.allowedKeyManagement.get(KeyMgmt.WPA_EAP))
                                    chk = "EAP";
                                else if (wifiConfiguration.allowedKeyManagement.get(KeyMgmt.IEEE8021X))
                                    chk = "8021X";
                                else
                                    chk = "Open";
                            }
                        }
                        currentAccessPoint.setSecurity(chk);
                        currentAccessPoint.setBssid(bssid);
                        currentAccessPoint.setSignal(ss);

                        // An SSID change counts as a new connection attempt. The link state is
                        // reset, a fresh timeout is armed, and a connecting event is sent.
                        linkState = LinkState.LINK_IDLE;
                        scheduleTimeout(currentAccessPoint);

                        dispatchLinkEvent(new LinkConnectingEvent(currentAccessPoint.clone()));
                    } else {
                        // Empty and all-zero BSSIDs are ignored, so the last real BSSID is kept.
                        // The signal is updated every time.
                        if (bssid != null && bssid.length() > 0 && !bssid.equals("00:00:00:00:00:00")) {
                            // update the bssid if it changed
                            if (!currentAccessPoint.bssid.equals(bssid)) {
                                AppLogger.i("OM.WifiManager", "updating bssid to:", bssid);
                                currentAccessPoint.setBssid(bssid);
                            }
                        }

                        currentAccessPoint.setSignal(ss);
                    }
                }
            }
        }
    }

    /**
     * Gets the current signal level
     * @param rssi      value in dBm
     * @param numLevels the number of levels to break into
     * @return index with range (0, num-1)
     */
    public final int calculateSignalLevel(int rssi, int numLevels) {
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    public final boolean connect(WiFiNetwork accessPoint, Credentials pAuthCredential) {
        boolean ret = false;
        AppLogger.logDiagInfoEx("OM.WifiManager", "Association to " + accessPoint.toString() + " started");
        cancelTimeout();
        // A clone is kept so that later changes made through currentAccessPoint do not affect the
        // caller's object.
        currentAccessPoint = accessPoint.clone();
        // This start time feeds the 10 s grace window in isConnectedOrConnecting.
        lastConnectStartMillis = System.currentTimeMillis();
        linkState = LinkState.LINK_IDLE;

        // look in configured network for credentials
        WifiConfiguration config = findConfiguration(accessPoint);
        if (config != null) {
            AppLogger.v("OM.WifiManager", " WiFiManager::connectToNetwork. Found configured network " + describeConfiguration(config));
        }

        // Directory-sourced networks always drop every saved configuration with the same SSID, so
        // a fresh configuration is built from the current credentials.
        if (accessPoint.networkRecord != null && accessPoint.networkRecord.getSource() == IdentitySearchMode.DIRECTORY) {
            delete(accessPoint);
            config = null;
        }

        if (null == config) {

            // A missing key is not treated as a failure. The UI is asked for the key and true is
            // returned without starting an association.
            if (!isPskAvailable(accessPoint)) {
                dispatchLinkEvent(new WifiKeyRequiredEvent(accessPoint));
                return true;
            }

            // add a new configured network
            config = addConfiguration(accessPoint, defaultFlags, pAuthCredential);

            if (config == null) {
                AppLogger.e("OM.WifiManager", "WiFiManager::connectToNetwork. Config is still null, even after attempting to add configuration.");
                return false;
            }
        } else {
            // aggressively cache network ID.
            accessPoint.networkId = config.networkId;
        }
        // The network is first enabled without disabling others, then raised in priority and
        // saved. Only then is it enabled exclusively, which turns off every other network. A
        // failure in either enable step returns false, and no timeout or LinkInitiatedEvent is
        // sent.
        if (!enableNetwork(accessPoint, false)) {
            AppLogger.e("OM.WifiManager", "WiFiManager::connectToNetwork. Could not enable network ID " + accessPoint.networkId);
        } else {
            activeConfig = config;
            updatePriority(accessPoint);
            AppLogger.i("OM.WifiManager", "Configuration got : " + describeConfiguration(config));
            wifiManager.saveConfiguration();
            if (!enableNetwork(accessPoint, true)) {
                AppLogger.e("OM.WifiManager", "Could not enable network ID " + accessPoint.networkId);
            } else {
                ret = true;
                AppLogger.i("OM.WifiManager", " Enabled network " + accessPoint.networkId);
                scheduleTimeout(accessPoint);
                dispatchLinkEvent(new LinkInitiatedEvent(accessPoint));
            }
        }
        return ret;
    }

    @SuppressWarnings("unused")
    public final void delete(WiFiNetwork ap) {
        List list = getConfiguredAccessPt();
        boolean removed;
        for (Object aList : list) {
            WifiConfiguration wifiConfig = (WifiConfiguration) aList;
            // Every saved configuration with the same SSID is removed, not just the first one. The
            // configuration is saved afterwards even when nothing matched.
            if (ap.isSsidSame(wifiConfig)) {
                removed = wifiManager.removeNetwork(wifiConfig.networkId);
                if (removed)
                    AppLogger.i("OM.WifiManager", String.format("Removed network ID %d %s", wifiConfig.networkId, wifiConfig.SSID));
                else
                    AppLogger.e("OM.WifiManager", String.format("FAILED TO REMOVE NETWORK ID %d %s", wifiConfig.networkId, wifiConfig.SSID));
            }
        }
        wifiManager.saveConfiguration();
    }

    public final boolean delete(int id) {
        return wifiManager.removeNetwork(id);
    }

    public final boolean disconnect() {
        synchronized (this) {
            return (wifiManager.disconnect());
        }
    }

    public final boolean enableWiFi(boolean enable) {
        boolean ret = wifiManager.setWifiEnabled(enable);
        AppLogger.i("OM.WifiManager", String.format("%s Wi-Fi returned: %s", enable ? "Enable" : "Disable", ret ? "success" : "failed - maybe in same state"));
        return ret;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        AppLogger.i("OM.WifiManager", String.format("finalize %d", this.hashCode()));
    }

    public final List getConfiguredAccessPt() {
        // Callers can iterate the result directly, because a null list from the system becomes an
        // empty list.
        List ret = wifiManager.getConfiguredNetworks();
        if (null == ret)
            ret = new ArrayList();
        return ret;
    }

    public final WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public final DhcpInfo getDhcpInfo() {
        return wifiManager.getDhcpInfo();
    }

    public final int getWifiState() {
        return wifiManager.getWifiState();
    }


    /**
     * Initialization. Creates the channels and subscribes to wifi events
     */
    @SuppressWarnings("unused")
    public final void initialize() {

        AppLogger.i("OM.WifiManager", "initialize");

        // The two lock managers are created here, not in the constructor. They are null until
        // initialize() runs.
        primaryChannel = new WifiLockManager(this, 1);
        secondaryChannel = new WifiLockManager(this, 2);

        // Subscribe to event changes
        eventCenter.subscribe(OMWiFiStateChangeEvent.class, wifiStateSubscriber);
        eventCenter.subscribe(OMWiFiNetworkChangedEvent.class, networkChangedSubscriber);
        eventCenter.subscribe(OMWiFiSupplicantStateEvent.class, supplicantStateSubscriber);
    }

    public final boolean isAssociated() {
        // Either the local associated flag or a connected state from WifiUtil is enough.
        return (associated || WifiUtil.isConnected());
    }

    public final boolean isConnectedOrConnecting() {

        // While Wi-Fi is disabled, the result is always false, including inside the grace window.
        boolean ret = wifiManager.isWifiEnabled();
        if (ret) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = (connManager != null) ? connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;

            ret = ((networkInfo != null) && networkInfo.isConnectedOrConnecting());

            // But also if we recently performed a connection attempt we will count that also, (within last 10 seconds)
            ret = ret || ((System.currentTimeMillis() - lastConnectStartMillis) < 10000L);
        }
        return ret;
    }

    /**
     * Determine if we have a preshared key for the AP.
     * @return true is the preshared key exists, or is not required.false otherwise
     */
    public final boolean isPskAvailable(WiFiNetwork accessPoint) {
        boolean ret = true;
        if (accessPoint != null) {
            WifiConfiguration config = findConfiguration(accessPoint);
            if (config == null) {
                // A network that is already saved counts as having its key, whatever the ap
                // reports. A null ap returns true.
                if (accessPoint.requiresPsk() && !accessPoint.pskDefined()) {
                    AppLogger.i("OM.WifiManager", accessPoint.ssid, "requires preshared key");
                    ret = false;
                }
            } else {
                AppLogger.i("OM.WifiManager", "Found configured network ", describeConfiguration(config));
            }
        }
        return ret;
    }

    public final boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

   @SuppressWarnings("unused")

    public final void onSupplicantStateChanged(OMWiFiSupplicantStateEvent evt) {
        int error = evt.getErrorCode();
        SupplicantState2 state = evt.getSupplicantState();

        // Only refresh connection information once we're associated with an AP.
        // Skip this step for disconnected/invalid states.
        boolean ignoreConnectionRefresh = false;

        // States with no association skip the refresh. With no association the connection info has
        // no usable SSID, and refreshing could replace the current access point with an empty one.
        switch (state) {
            case DISCONNECTED:
            case INACTIVE:
            case DORMANT:
            case INTERFACE_DISABLED:
            case INVALID:
            case UNINITIALIZED:
                ignoreConnectionRefresh = true;
                break;
        }

        // Any other state can refresh the connection info.
        if (!ignoreConnectionRefresh) {
            refreshConnectionInfo();
        }

        AppLogger.i("OM.WifiManager", "onSupplicantStateChanged:", "SupplicantState:", state.toString(), "EXTRA_SUPPLICANT_ERROR=", error);

        switch (state) {
            case ASSOCIATING: {
                // With no known SSID, the connecting event is suppressed.
                if (!StringUtils.isNullOrEmpty(currentAccessPoint.ssid))
                    dispatchLinkEvent(new LinkConnectingEvent(currentAccessPoint.clone()));
                break;
            }
            case AUTHENTICATING: {
                dispatchLinkEvent(new LinkAuthenticatingEvent(currentAccessPoint.clone()));
                break;
            }
            case DISCONNECTED: {
                AppLogger.i("OM.WifiManager", "Last Supplicant state:", supplicantState);
                boolean is8021X_networkId = ((currentAccessPoint.networkRecord != null) && (currentAccessPoint.networkRecord.is8021X()));

                // if last state was FOUR_WAY_HANDSHAKE we need to tell the UI that a key may be invalid
                if (supplicantState == SupplicantState2.FOUR_WAY_HANDSHAKE) {
                    if ((currentAccessPoint.networkRecord != null) && !is8021X_networkId) {
                        dispatchLinkEvent(new WifiKeyInvalidEvent(currentAccessPoint.clone()));
                        cancelTimeout();
                    }
                } else if (is8021X_networkId && error == 1) {
                    // authentication error, tell the UI
                    AppLogger.e("OM.WifiManager", "8021x authentication failed");
                    dispatchLinkEvent(new LinkAuthenticationFailed(currentAccessPoint.clone()));
                    cancelTimeout();
                }

                break;
            }
        }
        // The new state is stored only after the switch, so the DISCONNECTED case compares against
        // the state that came before it.
        supplicantState = state;
    }

    public final boolean removeActiveNetworkConfig() {
        boolean ret = false;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (null != info) {
            try {
                WifiConfiguration config = getConfigurationById(info.getNetworkId());
                ret = disconnectNetwork(config);
            } catch (Exception e) {
                ret = false;

                AppLogger.e("OM.WifiManager", e.getMessage());
                if (!(info instanceof WifiInfo))
                    AppLogger.e("OM.WifiManager", info.toString());
                else if (info == null)
                    AppLogger.e("OM.WifiManager", "info Object is null");
            }

        } else {
            AppLogger.i("OM.WifiManager", "disconnect: getConnectionInfo() returned null");
        }
        return ret;
    }

    public final boolean removeNetworkConfig(WiFiNetwork ap) {
        boolean ret = false;

        WifiConfiguration config = findConfiguration(ap);
        if (null != config) {
            ret = disconnectNetwork(config);
        } else {
            AppLogger.i("OM.WifiManager", "no saved configuration found for ssid", ap.ssid);
        }
        return ret;
    }

    @Override
    public final String toString() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String setofKeysAndValues = "";
        if (info == null)
            AppLogger.e("OM.WifiManager", "getConnectionInfo() is null!");
        else
            setofKeysAndValues = info.toString();

        // wifiState is the cached field and is never re-read from the system here.
        return "### WiFiManager" + "\n" + "wifiState=" + getHumanReadableWifiState(wifiState) + "\n" + "detailedState=" + linkState.toString() + "\n" + "supState=" + supplicantState.toString() + "\n" + setofKeysAndValues + "\n";
    }

    public final boolean updatekey(WiFiNetwork ap) {
        WifiConfiguration cfg = null;
        boolean ret = false;
        boolean savedOk;

        cfg = findConfiguration(ap);
        if (null == cfg) {
            // With flags 1 a new configuration is enabled but not saved by addConfiguration. The
            // save below handles persistence.
            cfg = addConfiguration(ap, 1, null);
            if (null == cfg) {
                AppLogger.e("OM.WifiManager", "Could not save configuration, call to addConfiguration failed.");
            }
        } else {
            ap.updateWifiKey(cfg);
            // updateNetwork returns -1 on failure. In that case cfg is cleared, so nothing is
            // saved and false is returned.
            savedOk = (wifiManager.updateNetwork(cfg) != -1);
            if (!savedOk) {
                AppLogger.e("OM.WifiManager", "Could not update configuration, call to WifiManager failed.");
                cfg = null;
            }
        }

        if (null != cfg) {
            savedOk = wifiManager.saveConfiguration();

            if (savedOk) {
                // Setting -2 clears the stale id before the configuration is looked up again. The
                // method still returns true if that lookup finds nothing, leaving the id at -2.
                ap.setNetworkId(-2);     // force a re-read
                cfg = findConfiguration(ap);
                if (null != cfg)
                    ap.setNetworkId(cfg.networkId);
                ret = true;
            } else {
                AppLogger.e("OM.WifiManager", "Could not save configuration, call to WifiManager failed.");
            }
        }
        return ret;
    }

    //endregion
}
