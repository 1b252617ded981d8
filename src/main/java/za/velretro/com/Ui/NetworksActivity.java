/*
 * Drives the screen that lists nearby WiFi networks, shows the network being connected or already
 * connected, and walks the user through connecting, WiFi keys, account credentials, captcha and
 * failures. Listeners subscribed in onResume and dropped in onPause feed scan results, WiFi state,
 * RSSI, progress and connection states into onScanResult, onWifiStateChanged and
 * updateConnectionView. A tap on a row goes through selectNetwork, which may show a signal warning
 * or a confirm dialog, or start the attempt; an account prompt may come first, and
 * DoConnectionTask is posted on mainHandler. The static helpers take the activity as a parameter
 * and read and write its package-private fields, chiefly selectedNetwork, userSelectedNetwork and
 * the static networkList.
 */
package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavia.rtn.RtnRequestType;
import com.evtavia.rtn.RtnResponseAction;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Ui.Pbar.ConnectionProgress;
import za.velretro.com.Ui.Pbar.OMConProgressClosedEvent;
import za.velretro.com.Ui.Pbar.OMProgressMeterEvent;
import za.velretro.com.Ui.dialog.DialogHelper;
import za.velretro.com.Ui.dialog.MessageLevel;
import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.KeyScope;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.Ui.notifications.TitleText;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Ui.view.ConnectedNetworkView;
import za.velretro.com.Ui.view.SlideSwitch;
import za.velretro.com.Ui.view.StateChangeListener;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppConfig;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.BrowserLogonDialog;
import za.velretro.com.Util.CredentialHelper;
import za.velretro.com.Util.SignalUtils;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.AccountConfigParser;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.IconCache;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.config.SignalLevel;
import za.velretro.com.config.SignalThresholdConfig;
import za.velretro.com.e.diagnostics.MessageResource;
import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.accumulator.GisLoginResult;
import za.velretro.com.conn.accumulator.RtnAccumulatorHelper;
import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiConnectionManager;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMProceedConnectEvent;
import za.velretro.com.events.WifiEventType;
import za.velretro.com.events.wifi.OMActiveWiFiScanEndRequestEvent;
import za.velretro.com.events.wifi.OMActiveWiFiScanRequestEvent;
import za.velretro.com.events.wifi.OMWiFiRssiEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;
import za.velretro.com.netassess.ActiveNetworkInfo;
import za.velretro.com.netassess.NetworkCollection;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.t.model.ProfileHolder;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.state.IpAssignment;

/**
 * List of available wireless networks
 */
public class NetworksActivity extends BaseActivity implements
        View.OnClickListener, View.OnKeyListener, View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener,
        WiFiKeyDialogListener, StateChangeListener {
    /**
     * True once updateConnectionView has made the connect progress bar visible; hideProgress
     * clears it, so the bar is shown and logged only once per run of connecting states.
     */
    private boolean progressShowing;
    WiFiNetwork pendingNetwork = null;
    private String pendingSsid = null;
    /**
     * Index into networkList of the last row tapped in selectNetwork, -1 until then;
     * startConnectionAttempt only logs it.
     */
    int selectedPosition = -1;
    private App app;
    ConnectionManager connectionManager = null;
    /**
     * Obtained when the activity object is constructed; supplies the active network, the scanned
     * network collection and the network count used for the list and the status text.
     */
    NetworkService wifiStateManager = NetworkService.getInstance();
    private ListView ssidList = null;
    ProgressBar progressBar;
    /**
     * Set by requestDisconnect and cleared by selectNetwork before a new attempt; while it is
     * true, processPostConnect shows no signal-level message.
     */
    boolean disconnectRequested = false;
    /**
     * Threshold entries for the selected network's signal, loaded by loadSignalThresholds before
     * each user connect; either may be null when the configuration defines no level for that
     * signal.
     */
    private SignalLevel preConnectLevel = null;
    private SignalLevel postConnectLevel = null;
    /**
     * Message ids compared case-insensitively with SignalLevel.getMessageId(): the pre-connect key
     * drives processPreConnect, and the three post-fail keys pick the text in processPostConnect.
     */
    private final String preConnMsgKey = "signal_Low_PreConnMsg";
    private final String postFailLowMsgKey = "signal_Low_PostFailMsg";
    private final String postFailAverageMsgKey = "signal_average_PostFailMsg";
    private final String postFailHighMsgKey = "signal_high_PostFailMsg";

    /**
     * Static, so it outlives a single activity instance. onScanResult replaces it with a new list
     * of cold networks, or clears it when WiFi is off. Row positions from the list view and the
     * context menu are used directly as indexes into it.
     */
    static List networkList = new ArrayList();
    /**
     * Network a connection acts on. selectNetwork, the context menu and the WIFI_KEY states set
     * it, and onClick sets a clone of the active network. userSelectedNetwork is the network the
     * key dialog works on, and it often points at the same object.
     */
    WiFiNetwork selectedNetwork;
    WiFiNetwork userSelectedNetwork;
    private SsidListAdapter networkAdapter;
    TextView connStatusText = null;
    ConnectedNetworkView connectedNetworkView;
    /**
     * Reset and dropped when a connection reaches CONNECTING, CONNECTED, DISCONNECTING or
     * CONNECTION_CANCELLED; reset also when WiFi turns off.
     */
    BrowserLogonDialog progressHandle;
    /**
     * Both handlers run on the main looper; mainHandler takes the connection tasks.
     */
    Handler mainHandler;
    Handler uiHandler;
    /**
     * Reread from ApplicationPrefs on each resume; gates the account prompt before connecting and
     * the RTN-based handling of credential failures with code 17100.
     */
    boolean accountSettingsEnabled;

    private SlideSwitch wifiSlider;
    private TextView wifiStateText;
    int pendingPosition = -1;


    /**
     * Built in a field initializer, so it takes the fragment manager while the activity object is
     * constructed; showMessageDialog uses it for error alerts.
     */
    DialogHelper dialogHelper = new DialogHelper(getSupportFragmentManager());
    /**
     * Each listener subscribes to one event class in onResume and unsubscribes in onPause, so
     * events reach this screen only between those two calls.
     */
    private WifiRssiListener wifiRssiListener = new WifiRssiListener(this, (byte) 0);
    private AvailableNetworksListener availableNetworksListener = new AvailableNetworksListener(this, (byte) 0);
    private ConnectionProgressListener connectionProgressListener = new ConnectionProgressListener(this, (byte) 0);
    private WifiStateEventListener wifiStateListener = new WifiStateEventListener(this, (byte) 0);
    private ProgressMeterListener progressMeterListener = new ProgressMeterListener(this, (byte) 0);
    /**
     * Created lazily in onCreateDialog for dialog ids 4, 5 and 6 and set to null in onPause;
     * onPrepareDialog fills it in before each showing.
     */
    private WiFiKeyDialog keyDialog;
    private TextView scanStateText;

    /**
     * convert DBM to percentage
     *
     * @param dBm signal strength in DBM e.g. -90
     * @return signal strength in percentage
     */
    private static int dbmToPercent(int dBm) {
        // Any exception from the conversion is logged and 0 is returned, so a failed conversion
        // looks up thresholds for 0 percent.
        int signal = 0;
        try {
            signal = SignalUtils.convertWifiDbmToPercentage(dBm);
        } catch (Exception e) {
            AppLogger.error(LOGTAG, e.getMessage());
        }

        return signal;
    }

    private final static String LOGTAG = "OM.NetworksActivity";

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is logged; only request codes 3, 5 and 8 are acted on, and any other code
        // does nothing further.
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.info(LOGTAG, "Received result from subactivity with request code: "
                + requestCode + ",result code: " + resultCode);

        switch (requestCode) {
            case 3:
                // Code 3 is the account screen started by openAccountSettings. Going on needs
                // RESULT_OK, a network record on selectedNetwork and stored credentials; if any of
                // these is missing, nothing is connected.
                if (resultCode == RESULT_OK)
                    if (selectedNetwork.networkRecord == null) {
                        AppLogger.info(LOGTAG, "No Selected network");
                    } else {
                        if (CredentialHelper.areCredentialsSet(getApplicationContext())) {
                            AppLogger.info(LOGTAG, "Credentials obtained.Proceed with the connection");
                            String currentSSID = selectedNetwork.ssid;
                            WiFiNetwork activeNetwork = NetworkService.getInstance().getActiveNetwork();
                            // A null active network counts as not switched. Example: active 'A'
                            // and selected 'B' posts a fresh DoConnectionTask; active 'B' and
                            // selected 'B' retries if the connection manager allows it, and
                            // otherwise also posts a new task.
                            boolean networkSwitched = activeNetwork != null && !activeNetwork.ssid.equals(currentSSID);
                            if (networkSwitched) {
                                AppLogger.logUi(LOGTAG, "network switched");
                                mainHandler.post(new DoConnectionTask(this));
                            } else if (connectionManager.canRetryConnection()) {
                                AppLogger.logUi(LOGTAG, "retrying connection attempt to associated network");
                                connectionManager.retryConnection();
                            } else
                                mainHandler.post(new DoConnectionTask(this));
                        }
                    }
                break;
            case 5:
                // If WiFi is off on return, the list is emptied and the connected view is
                // refreshed from the active network info.
                if (!connectionManager.isWifiEnabled())
                    if (networkList != null) {
                        networkList.clear();
                        updateActiveNetwork(wifiStateManager.getActiveNetworkInfo());
                    }
                break;
            case 8: {
                // Code 8 is the captcha browser started in updateConnectionView; result 3 shows
                // the maximum-attempts alert, 2 shows a toast, and any other result shows nothing.
                if (resultCode == 3) {
                    showAlert(this.getString(R.string.nl_error_maximum_captcha_attempts));

                } else if (resultCode == 2) {
                    showToast(R.string.nl_error_during_auth, Toast.LENGTH_LONG);
                }
                break;
            }
        }
    }

    /* (non-Javadoc)
     * @see za.velretro.com.Ui.WiFiKeyDialogListener#onCancelClick()
     */
    @Override
    public boolean onCancelClick() {
        // Cancelling the key dialog ends the pending attempt by reporting it as rejected to the
        // connection manager; true is returned in every case.
        AppLogger.logUi(LOGTAG, "cancelled WiFi key dialog");
        ConnectionManager.getInstance(getApplicationContext()).connectionAttemptRejected();
        return true;
    }

    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only taps on the connected network view are handled. With no active network nothing
        // happens; otherwise the active network is cloned into selectedNetwork, so the dialog
        // listeners work on the copy.
        if (v.equals(connectedNetworkView)) {
            WiFiNetwork activeNetwork = NetworkService.getInstance().getActiveNetwork();
            if (activeNetwork != null) {
                selectedNetwork = activeNetwork.clone();
                // Four outcomes. A retryable connection whose config may be removed gets a
                // disconnect-or-login choice. A retryable one whose config may not be removed gets
                // a yes/no retry. A non-retryable removable one gets a disconnect confirmation. A
                // non-retryable, non-removable one gets nothing.
                if (connectionManager.canRetryConnection()) {
                    if (canRemoveNetworkConfig(activeNetwork)) {
                        String ssid = activeNetwork.ssid;
                        AppLogger.logUi(LOGTAG, "prompt disconnect/login " + ssid);
                        new AlertDialog.Builder(this)
                                .setTitle(String.format(getString(R.string.nl_unable_to_login),
                                        ssid))
                                .setNegativeButton(R.string.nl_disconnect,
                                        new DisconnectConfirmListener(this))
                                .setPositiveButton(R.string.nl_login,
                                        new RetryLoginListener(this))
                                .create().show();
                    } else {
                        String ssid = activeNetwork.ssid;
                        AppLogger.logUi(LOGTAG, "prompt retry for personal network " + ssid);
                        new AlertDialog.Builder(this)
                                .setTitle(String.format(getString(R.string.nl_unable_to_connect),
                                        ssid))
                                .setNegativeButton(R.string.No,
                                        new RetryDeclineListener(this))
                                .setPositiveButton(R.string.Yes,
                                        new RetryListener(this))
                                .create().show();
                    }
                } else {
                    if (canRemoveNetworkConfig(activeNetwork)) {
                        AppLogger.logUi(LOGTAG, "user selected network to disconnect");
                        showConfirmDisconnectDialog(activeNetwork.ssid);
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Both items act on the row captured in onCreateContextMenu, which points selectedNetwork
        // and userSelectedNetwork at the same object. Edit opens managed dialog 5, which
        // onPrepareDialog fills in; clear asks for confirmation first. Returns true for every
        // item, marking it consumed.
        switch (menuItem.getItemId()) {
            case R.id.edit_wifi_password:
                AppLogger.logUi(LOGTAG, "prompt WiFi key edit dialog for " + userSelectedNetwork.ssid);
                showDialog(5);
                break;
            case R.id.clear_wifi_password:
                AppLogger.logUi(LOGTAG, "prompt clear WiFi key for " + selectedNetwork.ssid);
                new AlertDialog.Builder(this)
                        .setTitle(selectedNetwork.ssid)
                        .setMessage(R.string.clear_wifi_password)
                        .setPositiveButton(R.string.Ok,
                                new ClearWifiKeyListener(this))
                        .setNegativeButton(R.string.Cancel,
                                new ClearWifiKeyCancelListener(this))
                        .create().show();
                break;
            default:
        }
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object is cast to App; onResume and onPause call its onShowGui and
        // onCloseGui.
        this.app = (App) getApplicationContext();
        setContentView(R.layout.networks_activity);
        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.showSettingsMenu(true);

        progressBar = (ProgressBar) findViewById(R.id.connection_progress);

        // Multiplies the progress drawable's colors with green, so the bar is drawn tinted.
        progressBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);

        setTitle(ConfigManager.getInstance(getApplicationContext()).getAppName());
        connStatusText = (TextView) findViewById(R.id.connstatus);
        connectedNetworkView = (ConnectedNetworkView) findViewById(R.id.connected_network_view);
        connectedNetworkView.setOnClickListener(this);
        wifiSlider = (SlideSwitch) findViewById(R.id.wifi_slider);
        wifiSlider.setOnChangeListener(this);

        wifiStateText = (TextView) findViewById(R.id.wifi_state);
        scanStateText = (TextView) findViewById(R.id.scan_state);
        scanStateText.setOnLongClickListener(this);

        // The adapter is attached before focus and the context menu are set up; taps go to
        // itemClickListener, and long presses open the menu built in onCreateContextMenu.
        networkAdapter = new SsidListAdapter(this, this);
        ssidList = (ListView) findViewById(R.id.ssidlist);
        ssidList.setAdapter(networkAdapter);
        ssidList.setOnItemClickListener(itemClickListener);
        ssidList.setFocusableInTouchMode(true);
        ssidList.requestFocus();
        registerForContextMenu(ssidList);

        connectionManager = ConnectionManager.getInstance(getApplicationContext());
        // selectedNetwork starts as a WiFiNetwork built from empty strings and zeros rather than
        // null, so code that reads its fields before the first selection finds an object.
        selectedNetwork = new WiFiNetwork("", "", "", 0, 0.0);
        // Handlers bound to the main looper, so the tasks posted to them run on the UI thread.
        mainHandler = new Handler(getMainLooper());
        uiHandler = new Handler(getMainLooper());


    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built for the long-pressed row: both selection fields point at the
        // networkList entry at that position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        userSelectedNetwork = selectedNetwork = (WiFiNetwork) networkList.get(info.position);

        // directory networks have no editable WiFi key
        if (userSelectedNetwork.supportsPsk()
                && (userSelectedNetwork.networkRecord == null || userSelectedNetwork.networkRecord
                .getSource() != IdentitySearchMode.DIRECTORY)) {
            // When this inflate is skipped the menu stays empty, which also applies to networks
            // without PSK support.
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.network_menu, menu);
            menu.setHeaderTitle(userSelectedNetwork.ssid);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 4, 5 and 6 share the single keyDialog, which is created on the first request; any
        // other id goes to the base class.
        Dialog dialog = null;

        switch (id) {
            case 4:
            case 5:
            case 6:
                if (keyDialog == null)
                    keyDialog = new WiFiKeyDialog(this, this);

                dialog = keyDialog;
                break;
            default:

                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so the view's normal key handling
        // runs.
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View v) {
        // A long press on the scan state text flushes the log and, only in debugging mode, opens
        // DebugActivity; true marks the long click consumed either way.
        AppLogger.flush();
        if (SettingsManager.getInstance(getApplicationContext()).isDebugging())
            startActivity(new Intent().setClass(NetworksActivity.this,
                    DebugActivity.class));
        return true;
    }

    /* (non-Javadoc)
     * @see za.velretro.com.Ui.WiFiKeyDialogListener#onOkClick(java.lang.String, java.lang.String, boolean)
     */
    @Override
    public boolean onOkClick(String ssid, String password, boolean connect) {
        // keyValid becomes false only when the connection manager rejects the key, and it is the
        // value returned to the dialog.
        boolean keyValid = true;

        AppLogger.info(LOGTAG, "connecting: " + selectedNetwork
                + "user selected: " + userSelectedNetwork);

        try {

            // A selected network that needs no pre-shared key is left unchanged, and nothing is
            // connected from here.
            if (userSelectedNetwork != null
                    && !userSelectedNetwork.requiresPsk()) {
                AppLogger.info(LOGTAG, "doesn't require key");
            } else {
                // The password is set on userSelectedNetwork before validation, so a rejected key
                // still stays on that object.
                userSelectedNetwork.setPassword(password);
                if (!connectionManager.updateNetworkKey(userSelectedNetwork)) {
                    String message = getString(R.string.nl_bad_wifi_password);
                    new AlertDialog.Builder(this)
                            .setTitle(ssid)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(message)
                            .setPositiveButton(R.string.Ok, null).show();
                    keyValid = false;
                } else {
                    // save the credentials even if we don't connect
                    if (connect) {
                        // With connect set, selectedNetwork switches to the dialog's network and
                        // an OMProceedConnectEvent marked USER_CONN is broadcast; without it the
                        // key is only stored by the update above.
                        AppLogger.logUi(LOGTAG, "Key supplied, connecting");
                        selectedNetwork = userSelectedNetwork;
                        EventCenter.getInstance().broadcast(new OMProceedConnectEvent(selectedNetwork, ConnectionOrigin.USER_CONN));
                    } else
                        AppLogger.logUi(LOGTAG, "Key supplied, saving");
                }
            }
        } catch (Exception e) {
            // An exception is logged and keyValid is returned as it stands, which is true unless
            // the key had already been rejected.
            AppLogger.error(LOGTAG, "Exception: ", e.getMessage());
        }

        return keyValid;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Teardown order: ask for the active scan to end, drop all five subscriptions, report the
        // progress meter closed, then hide the bar.
        super.onPause();

        EventCenter instance = EventCenter.getInstance();
        instance.broadcast(new OMActiveWiFiScanEndRequestEvent());
        instance.unsubscribe(wifiRssiListener);
        instance.unsubscribe(connectionProgressListener);
        instance.unsubscribe(availableNetworksListener);
        instance.unsubscribe(wifiStateListener);
        instance.unsubscribe(progressMeterListener);

        EventCenter.getInstance().broadcast(new OMConProgressClosedEvent(true));

        // false, so hideProgress sends no second close event after OMConProgressClosedEvent(true)
        // was broadcast just above.
        hideProgress(false);

        AppLogger.flush();

        // Pairs with app.onShowGui in onResume.
        app.onCloseGui();

        if (keyDialog != null && keyDialog.isShowing()) {
            keyDialog.dismiss();
        }

        // Cleared even when not showing, and the activity's managed copies removed, so
        // onCreateDialog recreates the dialog after a resume.
        keyDialog = null;
        removeDialog(4);
        removeDialog(5);
        removeDialog(6);

        connectionManager.unregisterCallback();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Each prepare clears the previous key, so an old entry is not shown for the next network.
        // For ids 4 and 5, setInfo's flag is whether the id is 4; id 6 always passes true. With no
        // network or SSID, the dialog is left cleared and no info is set.
        super.onPrepareDialog(id, dialog);

        if (keyDialog == null) {
            AppLogger.error(LOGTAG, "key dialog is null");
            return;
        }

        switch (id) {
            case 4:
            case 5:
                keyDialog.clearWiFiKey();
                if (userSelectedNetwork == null
                        || userSelectedNetwork.ssid == null)
                    break;

                keyDialog.setInfo(userSelectedNetwork.ssid,
                        id == 4);

                break;
            case 6:
                keyDialog.clearWiFiKey();

                if (userSelectedNetwork == null
                        || userSelectedNetwork.ssid == null)
                    break;
                keyDialog.setInfo(userSelectedNetwork.ssid, true);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Mirrors onPause: each of the five listeners subscribes here to its event class.
        super.onResume();

        EventCenter instance = EventCenter.getInstance();
        instance.subscribe(OMWiFiStateChangeEvent.class, wifiStateListener);
        instance.subscribe(OMConnectionProgressEvent.class, connectionProgressListener);
        instance.subscribe(OMAvailableNetworksEvent.class, availableNetworksListener);
        instance.subscribe(OMWiFiRssiEvent.class, wifiRssiListener);
        instance.subscribe(OMProgressMeterEvent.class, progressMeterListener);

        // ConnectionProgress is initialised with the application context on every resume, and the
        // account settings flag is reread so that later checks use the current preference.
        Context appCtx = App.getContext();
        ConnectionProgress.getInstance().init(appCtx);
        accountSettingsEnabled = ApplicationPrefs.getInstance(appCtx).isAccountSettingsEnabled();

        // The notification-launch extra is removed after it is read, so a later resume with the
        // same intent does not log it again.
        if (getIntent().getBooleanExtra("za.velretro.com.NOTIFICATION_LAUNCH", false)) {
            getIntent().removeExtra("za.velretro.com.NOTIFICATION_LAUNCH");
            AppLogger.logUi(LOGTAG, "launching from notification bar");
        }

        app.onShowGui();
        // Brings the slider and the state text in line with the current WiFi state before any
        // state event arrives.
        onWifiStateChanged(connectionManager.getWifiState());

        // Asks for an active scan while the screen is shown; onPause broadcasts the matching end
        // request.
        instance.broadcast(new OMActiveWiFiScanRequestEvent(15000L));

        // EnableWifi is read once and removed from the intent, so a later resume does not turn
        // WiFi on again. The list is refreshed in both branches, and WiFi is enabled only if it is
        // currently off.
        boolean enableWifi = getIntent().getBooleanExtra("EnableWifi", false);
        getIntent().removeExtra("EnableWifi");

        if (enableWifi) {
            refreshNetworkList();
            if (!connectionManager.isWifiEnabled())
                connectionManager.enableWiFi(true);
        } else
            refreshNetworkList();
    }

    /**
     * Returns true when the user was sent to enter credentials, in which case the caller starts no
     * connection. An activated app (state 1) never prompts and returns false.
     */
    final boolean promptForAccountIfNeeded() {
        boolean promptShown = false;

        ApplicationPrefs appPrefs = ApplicationPrefs.getInstance(getApplicationContext());
        if (appPrefs.getAppActivatedState() != 1) {
            AccountConfigParser accountConfig = ConfigManager.getInstance(getApplicationContext())
                    .getAccounts();
            SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
            // clear any previously saved password unless the user chose to remember it
            if (!settings.getRememberpwd())
                settings.clearPassword();

            String userName = settings.getUserName();
            String pwd = settings.getPassword();
            String dm = settings.getDomain();
            String prefix = settings.getPrefix();

            // check if the user specified a domain in the username field
            boolean userSpecifedDomain = false;
            // The username is checked for a domain only when the account configuration has none;
            // with a configured domain, userSpecifedDomain stays false and routing comes from the
            // saved domain or prefix.
            if (!accountConfig.isDomainConfigured())
                userSpecifedDomain = CredentialHelper.isDomainPresent(userName);

            // An empty username always gets a plain dialog whose OK goes to
            // ActivityRefreshListener.
            if (StringUtils.isNullOrEmpty(userName)) {
                AppLogger.logUi(LOGTAG, "prompt to enter credentials");

                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.nl_enter_credentials))
                        .setPositiveButton(R.string.Ok, new ActivityRefreshListener(this)).create().show();
                promptShown = true;

            } else {
                boolean usernameConfigured = !StringUtils.isNullOrEmpty(userName);
                boolean passwordConfigured = !StringUtils.isNullOrEmpty(pwd);

                // routing info needed only if we can't infer domain
                // from the username
                boolean hasRoutingInfo = userSpecifedDomain || !StringUtils.isNullOrEmpty(dm)
                        || !StringUtils.isNullOrEmpty(prefix);

                AppLogger.info(LOGTAG, "username present:", Boolean.toString(usernameConfigured),
                        " password present:", Boolean.toString(passwordConfigured),
                        " routing present:", Boolean.toString(hasRoutingInfo));

                // Access types GIS, GC, CG and OCR count as needing credentials.
                final HotspotProvider accessType = selectedNetwork.getAccessType();
                final boolean credRequired = accessType == HotspotProvider.GIS
                        || accessType == HotspotProvider.GC
                        || accessType == HotspotProvider.CG
                        || accessType == HotspotProvider.OCR;


                // Settings open only if something is missing and the access type needs
                // credentials; in this branch the username is never empty, so the second test
                // reduces to the access type. Example: GIS with an empty password opens
                // AccountActivity; the same on any other access type opens nothing and the
                // connection goes ahead.
                boolean showSettings = !(usernameConfigured && passwordConfigured && hasRoutingInfo);
                if (showSettings && !credRequired && !StringUtils.isNullOrEmpty(userName)) {
                    // incomplete settings only matter for credential based access types
                    showSettings = false;
                }

                AppLogger.info(LOGTAG, "show account settings: " + showSettings);
                if (showSettings) {
                    openAccountSettings();
                    promptShown = true;
                }
            }
        }

        return promptShown;
    }

    /**
     * Show account settings interface
     */
    final void openAccountSettings() {
        // Request code 3 brings the result to onActivityResult, which carries on with the
        // connection once credentials are set.
        startActivityForResult(new Intent(this, AccountActivity.class), 3);
    }

    /**
     * Returns true only when the loaded pre-connect level carries the low-signal message id and
     * its dialog was posted, and selectNetwork then skips its own prompt; Accept and Reject go to
     * ConnectNotificationListener. A null level, an empty or different id, or an exception all
     * return false.
     */
    final boolean processPreConnect() {
        boolean preConnectMessagePresent = false;
        try {
            AppLogger.info(LOGTAG, "processPreConnect");
            if (preConnectLevel != null) {
                String msgID = preConnectLevel.getMessageId();
                if (!StringUtils.isNullOrEmpty(msgID)) {
                    if (preConnMsgKey.equalsIgnoreCase(msgID)) {
                        preConnectMessagePresent = true;
                        AppLogger.info(LOGTAG, "Displaying message for ID: " + preConnMsgKey);

                        NotificationBuilder notification = new NotificationBuilder(
                                new ResourceKey("Signal_Level"), NotificationMode.Dialog).
                                addMessage(new Message2(R.string.signal_LowSignal_PreConnMsg)).
                                addButton(new NotificationButton(ButtonType.Accept, android.R.string.ok)).
                                addButton(new NotificationButton(ButtonType.Reject, R.string.Cancel)).
                                setCancelable(true);
                        NotificationsManager.getInstance().postNotification(notification, new ConnectNotificationListener(this));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(LOGTAG, "processPreConnect Signal Level Fail" + e.getMessage());
        }
        return preConnectMessagePresent;

    }

    /**
     * Shows a signal-level explanation after a failure, but only for user connections with a
     * loaded post level and no disconnect requested. It applies when no error code is given or the
     * level's include list accepts the code. Example: errorCode "-105" with id
     * signal_Low_PostFailMsg posts the low-signal text if errorIncludeList("-105") is true.
     * Callers show their own fallback when false is returned.
     */
    private boolean processPostConnect(String errorCode, ConnectionOrigin origin, boolean isGisSuccess) {
        boolean showPostConnectMessageToUser = false;
        String postConnectMessage = null;
        try {
            AppLogger.info(LOGTAG, "processPostConnect");
            if (origin == ConnectionOrigin.USER_CONN && postConnectLevel != null && !disconnectRequested) {
                String msgID = postConnectLevel.getMessageId();
                if (StringUtils.isNullOrEmpty(msgID)) {
                    //nothing to display
                    return showPostConnectMessageToUser;
                } else {
                    AppLogger.info(LOGTAG, "Found Messeage to display id: " + msgID);
                    if (StringUtils.isNullOrEmpty(errorCode) ||
                            !StringUtils.isNullOrEmpty(errorCode) && postConnectLevel.errorIncludeList(errorCode)) {
                        if (postFailLowMsgKey.equalsIgnoreCase(msgID)) {
                            showPostConnectMessageToUser = true;
                            AppLogger.info(LOGTAG, "Displaying message for ID : " + postFailLowMsgKey);
                            postConnectMessage = getResources().getString(R.string.signal_LowSignal_PostFailMsg);
                        } else if (postFailAverageMsgKey.equalsIgnoreCase(msgID)) {
                            showPostConnectMessageToUser = true;
                            AppLogger.info(LOGTAG, "Displaying message for ID : " + postFailAverageMsgKey);
                            postConnectMessage = getResources().getString(R.string.signal_averageSignal_PostFailMsg);
                        } else if (postFailHighMsgKey.equalsIgnoreCase(msgID)) {
                            // The high-signal message is skipped when GIS login succeeded, so
                            // false is returned and the caller falls back to its own message.
                            if (!isGisSuccess) {
                                showPostConnectMessageToUser = true;
                                AppLogger.info(LOGTAG, "Displaying message for ID : " + postFailHighMsgKey);
                                postConnectMessage = getResources().getString(R.string.signal_highSignal_PostFailMsg);
                            } else {
                                showPostConnectMessageToUser = false;
                            }
                        }
                        // Only an id matching one of the three keys yields text; an unmatched id
                        // posts nothing and returns false.
                        if (!StringUtils.isNullOrEmpty(postConnectMessage)) {
                            Message2 message = null;
                            if (!StringUtils.isNullOrEmpty(null)) {
                                message = new Message2(R.string.signal_twoMsgFomat, null, postConnectMessage);
                            } else {
                                message = new Message2(R.string.signal_oneMsgFomat, postConnectMessage);
                            }
                            NotificationBuilder builder = new NotificationBuilder(
                                    new ResourceKey("Signal_Level"), NotificationMode.Dialog).
                                    addMessage(message).
                                    addButton(new NotificationButton(ButtonType.Accept, android.R.string.ok)).
                                    setCancelable(true);

                            NotificationsManager.getInstance().postNotification(builder, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(LOGTAG, "processPostConnect Signal Level failed" + e.getMessage());
        }
        return showPostConnectMessageToUser;
    }

    /**
     * Looks up the pre- and post-connect levels for a signal percentage and stores them in the
     * fields. Returns true whenever the lookup did not throw, even if both levels are null; on an
     * exception, any field not yet assigned keeps its previous value.
     */
    private boolean loadSignalThresholds(int signalLevel) {
        boolean foundLevel = false;
        try {
            SignalThresholdConfig signalThresholdConfig = ConfigManager.getInstance(getApplicationContext()).getSignalThresholdConfig();
            preConnectLevel = signalThresholdConfig.getPreSignalLevel(signalLevel);
            postConnectLevel = signalThresholdConfig.getPostSignalLevel(signalLevel);

            AppLogger.info(LOGTAG, "Pre Connect Level " + ((preConnectLevel != null) ? "" : "not") + " Defined for signal " + signalLevel);
            AppLogger.info(LOGTAG, "Post Connect Level " + ((postConnectLevel != null) ? "" : "not") + " Defined for signal " + signalLevel);
            foundLevel = true;
        } catch (Exception e) {
            AppLogger.error(LOGTAG, "Fail to getLevelNode " + e.getMessage());
            foundLevel = false;
        }
        return foundLevel;
    }

    /**
     * A progress of 100 or more hides and resets the bar; below that the value is set directly.
     * Example: 55 sets the bar to 55, while 100 hides it and resets it to 0 with no close event.
     */
    static void setConnectionProgress(NetworksActivity activity, int progress) {
        if (progress >= 100) {
            activity.hideProgress(false);
        } else {
            activity.progressBar.setProgress(progress);
        }
    }

    /**
     * The flag is set before the connection manager is asked to disconnect, so processPostConnect
     * stays silent for the states that follow.
     */
    static void requestDisconnect(NetworksActivity activity, ConnectionEventType reason) {
        AppLogger.info(LOGTAG, "Disconnect called");
        activity.disconnectRequested = true;
        activity.connectionManager.disconnect(reason);
    }

    /**
     * Unpacks a progress event and passes it, extras included, to updateConnectionView;
     * LOGIN_FAILED checks the extras for a GisLoginResult.
     */
    static void onConnectionProgress(NetworksActivity activity, OMConnectionProgressEvent event) {
        ConnectionInfo network = event.getNetwork();
        ConnectionState status = event.getStatus();
        int statusCode = event.getStatusCode();
        activity.updateConnectionView(network, event.getConnectionMode(), status, statusCode, event.getExtras());
    }

    /**
     * Scan results are wrapped in WifiStateUpdateTask and run with runOnUiThread, so list and view
     * updates happen on the UI thread.
     */
    static void postScanResult(NetworksActivity activity, WifiEventType eventType, NetworkCollection networks) {
        activity.runOnUiThread(new WifiStateUpdateTask(activity, eventType, networks));
    }

    /**
     * Gives static callers access to the private onScanResult.
     */
    static void handleScanResult(NetworksActivity activity, boolean wifiEnabled, WifiEventType eventType,
                                 NetworkCollection networks) {
        activity.onScanResult(wifiEnabled, eventType, networks);
    }

    static void applyWifiState(NetworksActivity activity, int state) {
        activity.onWifiStateChanged(state);
    }

    /**
     * Handles a tap on a network of the list: disconnects from the connected
     * network or asks to connect to the selected one.
     */
    static void selectNetwork(NetworksActivity activity, int position) {
        // The position and both selection fields are set before any dialog appears, so the dialog
        // listeners act on this row.
        activity.selectedPosition = position;
        activity.userSelectedNetwork = activity.selectedNetwork = (WiFiNetwork) networkList.get(position);
        String ssid = activity.connectionManager.getWifiConnectionInfo().getSSID();
        // Tapping the network WiFi is already connected to, when its config may be removed, offers
        // a disconnect instead of a connect; the dialog shows the active network's SSID.
        if (activity.connectionManager.isWifiConnected() && ssid.equals(activity.selectedNetwork.ssid)
                && activity.canRemoveNetworkConfig(activity.selectedNetwork)) {
            activity.showConfirmDisconnectDialog(activity.wifiStateManager.getActiveNetwork().getSSID());
        } else {
            // Otherwise, thresholds are loaded for the row's signal converted to percent, a
            // low-signal pre-connect dialog may be shown, and disconnectRequested is cleared for
            // the new attempt.
            activity.loadSignalThresholds(dbmToPercent(activity.selectedNetwork.signal));
            boolean preConnectShown = activity.processPreConnect();
            activity.disconnectRequested = false;
            if (!preConnectShown) {
                // Networks with pre-connect policies connect at once; all others get an OK/Cancel
                // confirmation first.
                if (CMPolicyManager.getInstance().hasPreconnectPolicies(activity.selectedNetwork)) {
                    activity.startConnection();
                } else {
                    AppLogger.logUi(LOGTAG, "prompt connect to " + activity.selectedNetwork.ssid);
                    new AlertDialog.Builder(activity)
                            .setTitle(String.format(activity.getString(R.string.nl_confirm_connect_to),
                                    activity.selectedNetwork.ssid))
                            .setPositiveButton(R.string.Ok, new ConnectConfirmListener(activity))
                            .setNegativeButton(R.string.Cancel, new ConnectCancelListener(activity))
                            .create().show();
                }
            }
        }
    }

    /**
     * Both clear helpers always return null after clearing their field.
     */
    static WiFiNetwork clearPendingNetwork(NetworksActivity activity) {
        activity.pendingNetwork = null;
        return null;
    }

    static WiFiNetwork clearUserSelectedNetwork(NetworksActivity activity) {
        activity.userSelectedNetwork = null;
        return null;
    }

    /**
     * With account settings enabled, a prompt shown by promptForAccountIfNeeded means no task is
     * posted here; otherwise DoConnectionTask is posted to run on the main looper.
     */
    static void startConnectionAttempt(NetworksActivity activity) {
        int position = activity.selectedPosition;
        AppLogger.info(LOGTAG, "Starting connection to hotspot: " + activity.selectedNetwork.ssid
                + " at Position: " + position);
        if (activity.accountSettingsEnabled && activity.promptForAccountIfNeeded()) {
            AppLogger.info(LOGTAG, "User prompted for user credentials");
        } else {
            activity.mainHandler.post(new DoConnectionTask(activity));
        }
    }

    /**
     * Shared by onClick and selectNetwork; OK goes to DisconnectPromptListener and Cancel to
     * DisconnectCancelListener.
     */
    public void showConfirmDisconnectDialog(String ssid) {
        AppLogger.logUi(LOGTAG, "prompt disconnect from " + ssid);
        new AlertDialog.Builder(this)
                .setTitle(
                        String.format(getString(R.string.nl_disconnect_from),
                                ssid))
                .setPositiveButton(R.string.Ok, new DisconnectPromptListener(this))
                .setNegativeButton(R.string.Cancel, new DisconnectCancelListener(this))
                .create().show();
    }

    /**
     * Does nothing when the bar is already hidden, so repeated calls broadcast
     * OMConProgressClosedEvent(false) at most once per showing.
     */
    private void hideProgress(boolean notifyWatchdog) {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(0);
            progressShowing = false;

            if (notifyWatchdog)
                EventCenter.getInstance().broadcast(new OMConProgressClosedEvent(false));
        }
    }

    /**
     * With WiFi off, the status and the list are cleared. Otherwise the status texts are set in
     * turn and the last one wins, so no networks beats select network. setStatusText also hides
     * the connected view, whereas the isDisconnected branch sets the text directly and leaves the
     * view alone. The list is then rebuilt from cold networks only.
     */
    private void onScanResult(boolean wifiEnabled, WifiEventType eventType,
                              NetworkCollection networks) {
        if (!wifiEnabled) {
            setStatusText(getString(R.string.wifi_disabled));
            networkList.clear();
            networkAdapter.update();
        } else {
            // A ProvisionCompleted event also refreshes the connected view from the active
            // network.
            if (eventType == WifiEventType.ProvisionCompleted) {
                updateActiveNetwork(wifiStateManager.getActiveNetworkInfo());
            }

            if (connectionManager.isWifiDisconnected()) {
                setStatusText(getString(R.string.nl_select_network));
            }
            if (networks.getNetworkCount() == 0) {
                setStatusText(getString(R.string.nl_no_networks_available));
            } else {
                if (connectionManager.isDisconnected())
                    connStatusText.setText(getString(R.string.nl_select_network));
            }

            List cold = networks.getColdNetworks();
            // A new list is assigned rather than the old one being refilled, and the adapter is
            // then told to update.
            networkList = new ArrayList();
            networkList.addAll(cold);
            networkAdapter.update();
        }
    }

    /**
     * Posts a dialog with a single OK button and no listener.
     */
    public void showUnableToPerformLoginDialog() {
        AppLogger.logUi(LOGTAG, "showing unable to login dialog");
        final NotificationBuilder unableToLoginNotification = new NotificationBuilder(new ResourceKey("Unable_ToPerform_Login"), NotificationMode.Dialog);
        unableToLoginNotification.addMessage(new Message2(R.string.nl_venue_auth_reject)).
                addButton(new NotificationButton(ButtonType.Accept, R.string.Ok));
        NotificationsManager.getInstance().postNotification(unableToLoginNotification, null);
    }

    /**
     * true selects the RTN rejection text and false the venue rejection text;
     * InvalidCredentialListener handles the OK.
     */
    public void showInvalidCredentialsDialog(Boolean rtnRejectLogin) {
        AppLogger.logUi(LOGTAG, "showing invalid credential prompt");
        int messageId = rtnRejectLogin ? R.string.nl_username_password_rtn_reject : R.string.nl_username_password_venue_reject;

        NotificationBuilder invalidCredentialDialog = new NotificationBuilder(new ResourceKey("Showing_Invalid_Credentials"), NotificationMode.Dialog);
        invalidCredentialDialog.setTitle(new TitleText(R.string.nl_invalid_username_password_title)).
                addMessage(new Message2(messageId)).
                addButton(new NotificationButton(ButtonType.Accept, R.string.Ok));
        NotificationsManager.getInstance().postNotification(invalidCredentialDialog, new InvalidCredentialListener(this));
    }

    /**
     * Used for disconnected and failed states: the connected view is hidden with its time cleared,
     * and the progress bar is closed, which broadcasts OMConProgressClosedEvent(false) if it was
     * showing.
     */
    private void setStatusText(String text) {
        connStatusText.setText(text);

        if (connectedNetworkView.getVisibility() != View.GONE) {
            connectedNetworkView.setVisibility(View.GONE);
            connectedNetworkView.setConnectedSince("");
        }

        hideProgress(true);
    }

    /**
     * The item listener and delayHandler are built in field initializers, so they exist before
     * onCreate attaches them.
     */
    private AdapterView.OnItemClickListener itemClickListener = new NetworkItemClickListener(this);

    private Handler delayHandler = new BrowserLogonHandler(this);

    @Override
    public void stateChanged(boolean slideLeft) {
        // slideLeft means enable, as the log text states. Enabled WiFi reacts only to a right
        // slide; disabled or disabling WiFi is switched on whatever the direction; the enabling
        // and unknown states are ignored.
        AppLogger.logUi(LOGTAG, slideLeft ? "enable WiFi (slide left)"
                : "disable WiFi (slide right)");
        switch (connectionManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                if (!slideLeft) {
                    AppLogger.info(LOGTAG, "Disabling WiFi");
                    connStatusText.setText(getString(R.string.wifi_disabled));
                    connectionManager.enableWiFi(false);
                }
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                AppLogger.info(LOGTAG, "Enabling WiFi");
                connectionManager.enableWiFi(true);
                connStatusText.setText(getString(R.string.nl_select_network));
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                AppLogger.info(LOGTAG, "Enabling WiFi");
                connectionManager.enableWiFi(true);
                connStatusText.setText(getString(R.string.nl_select_network));
                break;
        }
    }

    /**
     * Touch on the slider is turned off while WiFi is enabling or disabling, and turned back on in
     * the stable and unknown states. Turning off also resets progressHandle if one is held.
     */
    private void onWifiStateChanged(int state) {
        AppLogger.info(LOGTAG, "onWiFiStateChange "
                + WifiConnectionManager.getHumanReadableWifiState(state));

        switch (state) {
            case WifiManager.WIFI_STATE_ENABLED:
                wifiSlider.setEnableTouch(true);
                wifiSlider.setState(true);
                wifiStateText.setText(R.string.nl_wifi_on);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                wifiSlider.setEnableTouch(true);
                wifiSlider.setState(false);
                wifiStateText.setText(R.string.nl_wifi_off);
                if (progressHandle != null)
                    progressHandle.reset();
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                wifiSlider.setEnableTouch(false);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                wifiSlider.setEnableTouch(false);
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                wifiSlider.setEnableTouch(true);
                break;
        }

    }

    /**
     * Rebuilds the list from the current collection as if a scan had completed, then refreshes the
     * connected view only when WiFi is connected or connecting, since onScanResult may have hidden
     * it.
     */
    private void refreshNetworkList() {
        onScanResult(connectionManager.isWifiEnabled(), WifiEventType.ScanCompleted, wifiStateManager.getNetworkCollection());

        if (connectionManager.isWifiConnectedOrConnecting())
            updateActiveNetwork(wifiStateManager.getActiveNetworkInfo());
    }

    /**
     * A null message shows nothing; otherwise an OK alert at ERROR level.
     */
    private void showMessageDialog(String message) {
        if (dialogHelper != null && message != null)
            dialogHelper.showOkAlert(null, message, true, MessageLevel.ERROR);

    }

    /**
     * Returns null unless the network supports assessment and the configuration has a resource for
     * its confidence, auth method, SSID and the given code; the resource key argument is always
     * null here. The $SHORT_PRODUCT_NAME$ placeholder is replaced with the entity_name string.
     * Callers pass codes such as 17100, 717 or -105 and use their own text when null comes back.
     */
    private String getNetworkFailureMessage(WiFiNetwork network, int failureResponseCode) {
        String message = null;
        final ConfigManager confMgr = ConfigManager.getInstance(this.getApplicationContext());
        ConnectionState resourceKey = null;
        if (network != null && network.isAssessSupported()) {
            final MessageResource resource = confMgr.getINRResource(network.getConfidence(), network.getAuthMethod(), network.ssid, resourceKey, failureResponseCode);
            if (resource != null) {
                message = confMgr.getINRString(resource.getMessageId());
                if (message != null) {
                    message = message.replace("$SHORT_PRODUCT_NAME$", getString(R.string.entity_name));
                }
            }
        }
        return message;
    }

    /**
     * Uses the configured text for code 17100 when there is one, otherwise the invalid credentials
     * dialog with the venue rejection message.
     */
    private void showCredentialFailure(WiFiNetwork network) {
        String message = getNetworkFailureMessage(network, 17100);
        if (message == null) {
            showInvalidCredentialsDialog(false);
        } else {
            showMessageDialog(message);
        }
    }

    private boolean canRemoveNetworkConfig(WiFiNetwork network) {
        return connectionManager.removeNetworkConfigAllowed(network);
    }

    /**
     * Passes false to disableSessionAutoConnect, then posts AttemptConnectionTask on the main
     * looper.
     */
    final void startConnection() {

        ConfigManager.getInstance(getApplicationContext())
                .disableSessionAutoConnect(false);

        mainHandler.post(new AttemptConnectionTask(this, 0));
    }

    /**
     * Starts a user connection to selectedNetwork, so callers must set it first.
     */
    final void connectCurrentNetwork() {
        AppLogger.info(LOGTAG, "Current connection info:" + selectedNetwork.toString());
        connectionManager.initiateConnection(ConnectionOrigin.USER_CONN, selectedNetwork);
    }

    /**
     * No active info means nothing is connected, so the status shows select network; otherwise the
     * network's own state and code are passed on with no extras.
     */
    private void updateActiveNetwork(ActiveNetworkInfo info) {
        // Same value as LOGTAG.
        final String LOG_PRIFIX = "OM.NetworksActivity";

        if (info == null) {
            // no active Connection
            AppLogger.logUi(LOG_PRIFIX, "activeNetwork info is null, nothing to update");
            setStatusText(getString(R.string.nl_select_network));
        } else {
            WiFiNetwork network = info.getNetwork();
            ConnectionState state = network.getConnectionStatus();
            int statusCode = info.getStatusCode();
            ConnectionOrigin connectionMode = info.getConnectionMode();

            updateConnectionView(network, connectionMode,
                    state, statusCode, null);
        }

    }

    /**
     * Maps one connection state to the status text, the connected view, the progress bar and any
     * dialog or toast. statusCode matters only for LOGIN_FAILED. After the switch, CONNECTING,
     * CONNECTED, DISCONNECTING and CONNECTION_CANCELLED reset and drop progressHandle.
     */
    final void updateConnectionView(ConnectionInfo networkInfo, ConnectionOrigin connectionMode,
                                    ConnectionState state, int statusCode, Object extra) {

        final String LOG_PRIFIX = "OM.NetworksActivity";

        // cellular connections have no view to update
        if (!(networkInfo instanceof CellNetworkInfo)) {
            WiFiNetwork network = (WiFiNetwork) networkInfo;

            AppLogger.debug(LOG_PRIFIX, String.format("conn view update: Network=%s Status=%s ConnectionMode=%s",
                    network.ssid,
                    state.toString(),
                    connectionMode.toString()));
            if (network != null) {
                // The raw signal is mapped by the connection manager to the icon level the view
                // shows.
                final int iconSignalLevel = connectionManager.getSignalLevel(network.signal);
                connectedNetworkView.setSignalLevel(iconSignalLevel);
            }

            switch (state) {
                case CONNECTING:
                case LINK_CONNECTING:
                case AUTHENTICATING:
                case CHECKING_CONNECTVITY:
                case OBTAINING_IP:
                case RECEIVED_IP:
                case LOGGING_IN: {
                    // All in-progress states share one display: the connecting text, the network's
                    // name and icon with no connected time, and the progress bar, shown only once.
                    String connecting = getConnectingStatusString(network);

                    connStatusText.setText(connecting);

                    connectedNetworkView.setVisibility(View.VISIBLE);
                    connectedNetworkView.setNetworkName(network.getSSID());
                    connectedNetworkView
                            .setConnectedSince("");
                    connectedNetworkView.setNetworkIcon(IconCache.getInstance().getBitmap(getApplicationContext(),
                            network.getDirID(), network.isExclusive()));

                    if (progressShowing == false) {
                        progressShowing = true;
                        progressBar.setVisibility(View.VISIBLE);
                        AppLogger.info(LOG_PRIFIX, "starting progress bar");
                    }
                    break;
                }
                case CAPTCHA_PENDING: {
                    // A missing captcha URL is thrown and caught right here, so it is only logged
                    // and no browser opens. Otherwise BrowserActivity starts with request code 8
                    // and CLEAR_TOP, and its result comes back to onActivityResult.
                    String captchaURL = network.getCaptchaURL();
                    String ssid = network.getSSID();
                    try {
                        if (StringUtils.isNullOrEmpty(captchaURL)) {
                            throw new IllegalArgumentException("url cannot be null to launch web browser");
                        }
                        AppLogger.info(LOG_PRIFIX, "displaying captcha webview ");
                        Intent intent = new Intent(this, BrowserActivity.class);
                        intent.putExtra("za.velretro.com.CAPTCHAURL", captchaURL);
                        intent.putExtra("za.velretro.com.SSID", ssid);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 8);
                    } catch (IllegalArgumentException e) {
                        AppLogger.error(LOG_PRIFIX, e.getMessage());
                    }
                    break;
                }
                // A failed or rejected captcha shows the retry alert but leaves the status and the
                // view unchanged.
                case CAPTCHA_GATEWAY_REJECTED:
                case CAPTCHA_FAILED:
                    showAlert(getString(R.string.nl_error_maximum_captcha_attempts_retry));
                    break;
                // Associated but not fully online: the view shows the time since WiFi connected,
                // and RTN false-positive networks pass an empty id to the icon lookup.
                case LINK_LOCAL:
                case AMION_FAILED:
                case CONNECTED_WALLED: {
                    connStatusText.setText(getString(R.string.nl_associated_to));
                    connectedNetworkView.setVisibility(View.VISIBLE);
                    connectedNetworkView.setNetworkName(network.getSSID());
                    connectedNetworkView
                            .setConnectedSince(
                                    String.format(
                                            getString(R.string.nl_since),
                                            StringUtils
                                                    .getTimeString(connectionManager
                                                                    .getWifiConnectedTime(),
                                                            this)));
                    String imageForNetworWithCaptiveLogin = network.getDirID();
                    /* false positive captive networks get the default icon */
                    if (network.isRTNFalsePostiveNetwork()) {
                        imageForNetworWithCaptiveLogin = "";
                    }
                    connectedNetworkView.setNetworkIcon(IconCache.getInstance().getBitmap(getApplicationContext(),
                            imageForNetworWithCaptiveLogin, network.isExclusive()));

                    // Nothing is sent while the activity is finishing. Networks that need no
                    // authentication send message 3 to delayHandler with zero arguments.
                    if (isFinishing()) {
                        AppLogger.info(LOG_PRIFIX, "activity not active, ignoring CONNECTED_TO_WALLED_GARDEN");
                    } else {
                        boolean requiresAuth = network.requiresAuthentication();
                        if (!requiresAuth)

                            delayHandler
                                    .sendMessage(Message.obtain(
                                            delayHandler,
                                            3, 0, 0));

                    }
                    break;
                }
                // Connected shows the time since WiFi connected, formatted by StringUtils.
                case CONNECTED:
                    connStatusText.setText(getString(R.string.nl_connected_to));
                    connectedNetworkView.setVisibility(View.VISIBLE);
                    connectedNetworkView.setNetworkName(network.getSSID());
                    connectedNetworkView
                            .setConnectedSince(String.format(getString(R.string.nl_since),
                                    StringUtils.getTimeString(connectionManager.getWifiConnectedTime(), this)));
                    connectedNetworkView.setNetworkIcon(IconCache.getInstance().getBitmap(getApplicationContext(),
                            network.getDirID(), network.isExclusive()));
                    break;

                // Disconnecting states keep the view visible with the name and icon but no
                // connected time.
                case DISCONNECTING:
                case LOGGING_OUT:
                case LOGOUT_COMPLETED:
                    connectedNetworkView.setNetworkName(network.getSSID());
                    connStatusText.setText(R.string.nl_disconnecting_from);
                    connectedNetworkView.setConnectedSince("");
                    connectedNetworkView.setVisibility(View.VISIBLE);
                    connectedNetworkView.setNetworkIcon(IconCache.getInstance().getBitmap(getApplicationContext(),
                            network.getDirID(), network.isExclusive()));
                    break;
                // With no networks known to the manager, the status reads no networks available
                // instead of select network.
                case DISCONNECTED: {

                    String strDisconnected = getString(R.string.nl_select_network);

                    if (wifiStateManager.getNetworkCount() == 0)
                        strDisconnected = getString(R.string.nl_no_networks_available);

                    setStatusText(strDisconnected);
                    break;
                }
                // Association failure uses code -105: configured text first, then the post-connect
                // signal message, then a generic toast; the status then goes back to select
                // network.
                case ASSOCIATION_FAILED: {
                    String message = getNetworkFailureMessage(network, -105);
                    if (message != null)
                        showMessageDialog(message);
                    else {

                        //send the pres and post details if the previous one failed
                        if (!processPostConnect(String.valueOf(-105), connectionMode, false))
                            showToast(R.string.nl_failed_to_connect_to, Toast.LENGTH_LONG);
                    }
                    setStatusText(getString(R.string.nl_select_network));
                    break;
                }
                // Only user connections see the auth error alert; automatic ones just reset the
                // status.
                case CERTIFICATE_EXPIRED: {
                    if (connectionMode == ConnectionOrigin.USER_CONN) {
                        showAlert(getString(R.string.nl_error_during_auth));
                    }
                    setStatusText(getString(R.string.nl_select_network));
                    break;
                }
                case CONNECTION_FAILED:
                    setStatusText(getString(R.string.nl_select_network));
                    break;
                // The false-positive and outage notices are posted only for user connections, each
                // under its own resource key in the same key scope.
                case NOT_IPASS_NETWORK:
                    if (connectionMode == ConnectionOrigin.USER_CONN) {
                        AppLogger.logUi(LOGTAG, "Showing Not_An_iPass_Network for " + selectedNetwork.ssid);
                        BrowserLogonNotificationListener notIPassListener = new BrowserLogonNotificationListener(this);
                        ResourceKey falsePositiveKey = new ResourceKey(KeyScope.iPass, "NotifyFalsePositive");
                        NotificationsManager.getInstance().postNotification(falsePositiveKey, notIPassListener);
                    }
                    break;
                case SERVICE_OUTAGE:
                    if (connectionMode == ConnectionOrigin.USER_CONN) {
                        AppLogger.logUi(LOGTAG, "showing service outage Info for " + network.ssid);
                        ResourceKey outageKey = new ResourceKey(KeyScope.iPass, "ServiceOutageInfo");
                        NotificationsManager.getInstance().postNotification(outageKey, null);
                    }
                    break;
                case SERVICE_OUTAGE_ABORT_ATTEMPT:
                    if (connectionMode == ConnectionOrigin.USER_CONN) {
                        ResourceKey abortKey = new ResourceKey(KeyScope.iPass, "ServiceOutageAbortLogin");
                        NotificationsManager.getInstance().postNotification(abortKey, null);
                    }
                    break;
                // IP failure uses code 717. Without configured text or a post-connect message, the
                // toast depends on the signal: above AppConfig.getMinSignalLevel() the plain IP
                // failure, at or below it the low-signal one. Example: with a minimum of 20, a
                // signal of 20 gives the low-signal toast.
                case IP_CONFIG_FAILED: {
                    String message = getNetworkFailureMessage(network, 717);

                    if (message != null)
                        showMessageDialog(message);
                    else {
                        int signalLevel = network.signal;
                        AppLogger.error(LOGTAG, "received IP_CONFIG_FAILED, ", "Signal Level: " + signalLevel);
                        if (!processPostConnect(null, connectionMode, false)) {
                            if (signalLevel > AppConfig.getMinSignalLevel()) {
                                showToast(R.string.nl_failed_to_obtain_ip_from, Toast.LENGTH_LONG);
                            } else {
                                showToast(R.string.nl_low_signal_failed_to_obtain_ip, Toast.LENGTH_LONG);
                            }
                        }
                    }
                    setStatusText(getString(R.string.nl_select_network));
                    break;
                }
                // A bad key updates both selection fields. A DIRECTORY-sourced network gets an
                // auth error toast and keeps the current status, because the break leaves the case
                // early; all others go back to select network.
                case WIFI_KEY_INVALID:
                    if (network.ssidDefined()) {
                        userSelectedNetwork = network;
                        selectedNetwork = network;
                        if (selectedNetwork.networkRecord != null
                                && selectedNetwork.networkRecord.getSource() == IdentitySearchMode.DIRECTORY) {
                            showToast(R.string.nl_error_during_auth,
                                    Toast.LENGTH_LONG);
                            break;
                        }
                    }
                    setStatusText(getString(R.string.nl_select_network));
                    break;
                // For a user connection with a defined SSID, key dialog 4 opens unless the
                // activity is finishing or the dialog is already showing, which avoids a second
                // prompt; both selection fields were just set to the event's network.
                case WIFI_KEY_REQUIRED:

                    if (network.ssidDefined()) {
                        userSelectedNetwork = network;
                        selectedNetwork = network;

                        if (connectionMode == ConnectionOrigin.USER_CONN) {
                            /*
                             * if the activity is not active, avoid the dialog
                             */
                            if (isFinishing() || (keyDialog != null && keyDialog.isShowing())) {
                                AppLogger.info(LOGTAG, "activity not active, ignoring WIFI_KEY... message");
                            } else {
                                if (userSelectedNetwork == null
                                        || !userSelectedNetwork
                                        .equals(selectedNetwork)) {
                                    AppLogger.info(LOGTAG, "changed network:" + selectedNetwork);
                                    userSelectedNetwork = selectedNetwork.clone();
                                }
                                AppLogger.logUi(LOGTAG, "prompt WiFi key for connecting to " + userSelectedNetwork.ssid);
                                showDialog(state == ConnectionState.WIFI_KEY_REQUIRED ? 4 : 6);
                            }
                        }
                    }
                    break;
                // A network blacklisted in pre-auth is handled only for user connections: a
                // GisLoginResult reporting GIS auth failure shows any configured 17100 text, and
                // otherwise a false-positive notification is posted.
                case LOGIN_FAILED:
                    if (network != null && network.isBlackListedInPreAuth()) {
                        if (ConnectionOrigin.USER_CONN == connectionMode) {
                            boolean showGISToast = true;
                            // The event's GisLoginResult extra suppresses the toast when GIS
                            // login auth failed; any other extra keeps showGISToast true.
                            if (extra instanceof GisLoginResult) {
                                showGISToast = !((GisLoginResult) extra).isGISLoginAuthFailed();
                            }
                            if (!showGISToast) {
                                String message = getNetworkFailureMessage(network, 17100);
                                if (!StringUtils.isNullOrEmpty(message))
                                    showAlert(message);
                            } else {
                                ResourceKey loginFailedKey = new ResourceKey(
                                        KeyScope.iPass, "FalsePositiveToastConnFailed");
                                NotificationsManager.getInstance().postNotification(loginFailedKey, null);
                            }
                        }
                    } else {

                        // All other networks are handled by access type, and GIS, GC and CG
                        // further by status code.
                        HotspotProvider ha = network.getAccessType();
                        switch (ha) {
                            case GIS:
                            case GC:
                            case CG:
                                AppLogger.info(LOGTAG, "handleAuthenticationResponse:GIS authentication result => " + statusCode);
                                switch (statusCode) {
                                    // Codes 150, 14407 and 17050 show nothing.
                                    case 150:
                                    case 14407:
                                    case 17050:
                                        break;
                                    case 17100:
                                        // Code 17100: auto-assigned credentials on a user
                                        // connection get a fixed alert. Otherwise, with account
                                        // settings on and a user connection, the RTN answer
                                        // decides: AUTH_SUCCESS gives the post-connect message or
                                        // the unable-to-login dialog, AUTH_REJECTED the invalid
                                        // credentials dialog, and any other answer or none the
                                        // credential failure text. Automatic connections, or
                                        // account settings off, get only a toast.
                                        boolean isAutoAssignedCreds = SettingsManager.getInstance(getApplicationContext()).getCredType() == IpAssignment.AUTO_ASSIGNED;
                                        if (isAutoAssignedCreds && (connectionMode == ConnectionOrigin.USER_CONN)) {
                                            showAlert(getString(R.string.auto_assigned_cred_auth_failure));
                                        } else {
                                            if ((accountSettingsEnabled) && (connectionMode == ConnectionOrigin.USER_CONN)) {

                                                RtnResponseAction actionFromRTN = RtnAccumulatorHelper.getInstance().getRTNResponseAction(RtnRequestType.API_CONNECT_ATTEMPT_AUTH);
                                                if (actionFromRTN != null) {
                                                    AppLogger.debug(LOGTAG, "RTN response action", actionFromRTN.toString());

                                                    switch (actionFromRTN) {
                                                        case AUTH_SUCCESS:
                                                            if (!processPostConnect(null, connectionMode, true)) {
                                                                showUnableToPerformLoginDialog();
                                                            }
                                                            break;
                                                        case AUTH_REJECTED:
                                                            // Show that user have entered bad credentials
                                                            showInvalidCredentialsDialog(true);
                                                            break;
                                                        default:
                                                            showCredentialFailure(network);
                                                            break;
                                                    }
                                                } else {
                                                    showCredentialFailure(network);
                                                }
                                            } else {
                                                AppLogger.info(LOGTAG, "Authentication error");
                                                showToast(R.string.nl_error_during_auth, Toast.LENGTH_LONG);
                                            }
                                        }
                                        break;
                                    case 17102: {
                                        // A timeout shows the configured 17102 text or the
                                        // built-in timeout string.
                                        String message = getNetworkFailureMessage(network, 17102);
                                        if (StringUtils.isNullOrEmpty(message)) {
                                            message = getString(R.string.nl_error_auth_timeout);
                                        }
                                        showToast(message, Toast.LENGTH_LONG);
                                        break;
                                    }
                                    case 17103: {
                                        // A pre-auth next command of "stayAssociatedToNetwork"
                                        // (matched case-insensitively) suppresses the failure
                                        // dialog, as do RTN false-positive, blacklisted and
                                        // automatic connections.
                                        boolean stayAssociated = false;
                                        ProfileHolder preAuthAction = network.getPreAuthAction();
                                        if (preAuthAction != null
                                                && preAuthAction.details.nextCommand.equalsIgnoreCase("stayAssociatedToNetwork")) {
                                            AppLogger.debug(LOGTAG, network.ssid, "is configured to be asssociated");
                                            stayAssociated = true;
                                        }
                                        if (!network.isRTNFalsePostiveNetwork() && !network.isBlackListedInPreAuth() && !stayAssociated && connectionMode == ConnectionOrigin.USER_CONN) {
                                            String message1 = getNetworkFailureMessage(network, 17103);
                                            if (message1 != null) {
                                                showMessageDialog(message1);
                                            }
                                        }
                                        break;
                                    }
                                    // 17503 shows only configured text; with none, nothing
                                    // appears.
                                    case 17503: {
                                        String message2 = getNetworkFailureMessage(network, 17503);
                                        if (message2 != null)
                                            showMessageDialog(message2);
                                        break;
                                    }
                                    default:
                                        // Any other code is reported only if GisAuthNotification
                                        // marks it as a failure, the manager is not logging out,
                                        // and the network is neither an RTN false positive nor out
                                        // of service.
                                        if (GisAuthNotification.isFailure(statusCode) && !connectionManager.isLoggingOut() && !network.isRTNFalsePostiveNetwork() && !network.isNetworkOutOfService()) {
                                            String message3 = getNetworkFailureMessage(network, -1);
                                            if (StringUtils.isNullOrEmpty(message3))
                                                message3 = getString(R.string.nl_error_during_auth);

                                            showToast(message3, Toast.LENGTH_LONG);
                                        }
                                        break;
                                }
                                break;

                            // Codes 20 and 50 to 54 show nothing; any other code shows a toast
                            // only when the connection manager reports that WiFi requires login.
                            case DeviceScape:
                                switch (statusCode) {
                                    case 20:
                                    case 50:
                                    case 51:
                                    case 52:
                                    case 53:
                                    case 54:
                                        break;
                                    default:
                                        if (connectionManager.isWifiRequiresLogin()) {
                                            showToast(R.string.nl_failed_to_connect_to, Toast.LENGTH_LONG);
                                        }
                                        break;
                                }
                                break;
                            // FHIS always shows a toast, with the configured text for code -1 or
                            // the generic auth error.
                            case FHIS: {
                                AppLogger.info(LOGTAG, "handleAuthenticationResponse:FHIS authentication result => ", statusCode);
                                String message = getNetworkFailureMessage(network, -1);
                                if (StringUtils.isNullOrEmpty(message))
                                    message = getString(R.string.nl_error_during_auth);

                                showToast(message, Toast.LENGTH_LONG);
                                break;
                            }
                            // OCR uses code 21001: configured text as an alert, otherwise the RTN
                            // invalid credentials dialog.
                            case OCR: {
                                String errorMessage = getNetworkFailureMessage(network, 21001);
                                if (StringUtils.isNullOrEmpty(errorMessage)) {
                                    showInvalidCredentialsDialog(true);

                                } else
                                    showAlert(errorMessage);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Runs after every state; for the four listed states, any held handle is reset and
            // released.
            if (state == ConnectionState.CONNECTING) {
                if (progressHandle != null) {
                    progressHandle.reset();
                    progressHandle = null;
                }
            } else if (state == ConnectionState.CONNECTED || state == ConnectionState.DISCONNECTING) {
                if (progressHandle != null) {
                    progressHandle.reset();
                    progressHandle = null;
                }
            } else if (state == ConnectionState.CONNECTION_CANCELLED) {
                if (progressHandle != null) {
                    progressHandle.reset();
                    progressHandle = null;
                }
            }
        }
    }

    /**
     * One-button alert whose OK just dismisses it.
     */
    private void showAlert(String message) {
        AlertDialog alert = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.Ok, null).create();
        alert.show();
    }

    /**
     * This overload takes a string resource id and the one below takes literal text; the length is
     * a Toast constant.
     */
    public void showToast(int stringResourceId, int length) {
        Toast.makeText(this, stringResourceId, length).show();
    }

    public void showToast(String text, int length) {
        Toast.makeText(this, text, length).show();

    }


}
