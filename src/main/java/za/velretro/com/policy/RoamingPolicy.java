/*
 * Decides whether a Wi-Fi network is roaming and, if so, posts a partner notification asking the
 * user to accept or ignore the connection. reloadPolicies must run before isRoaming, since the
 * constructor leaves the alert map null. At most one alert is active: showing a new one dismisses
 * the old, and a ConnectedEvent listener dismisses it once a connection happens.
 */
package za.velretro.com.policy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import za.velretro.com.Ui.notifications.KeyScope;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.config.ConfigFileKind;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.PolicyConfigParser;
import za.velretro.com.dispatch.ConnectedEvent;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.events.OMPreConnectEvent;
import za.velretro.com.events.OMPreLoginEvent;

public class RoamingPolicy {

    private static final String LOG_TAG;

    static {
        LOG_TAG = RoamingPolicy.class.getSimpleName();
    }

    boolean alertsEnabled;
    /**
     * Maps auth prefix to RoamingAlert; reloadPolicies replaces it with a new map each time.
     */
    Map alerts;
    /**
     * The alert whose notifications are currently posted, or null; dismissRoamingAlert rebuilds
     * both keys from it.
     */
    private RoamingAlert activeRoamingAuth;
    private EventListener roamingMonitor;


    public RoamingPolicy() {
        alertsEnabled = false;
        alerts = null;
    }

    // The background variant of a notification uses the "_BG" suffixed key.
    private static ResourceKey buildNotificationKey(RoamingAlert roamingAlert, boolean isBackground) {
        // Both keys use partner scope. For example, a notification name of RoamAlert gives the
        // keys RoamAlert and RoamAlert_BG.
        String name = "";
        if (!isBackground) {
            name = roamingAlert.notificationName;
        } else {
            name = roamingAlert.notificationName + "_BG";
        }
        return new ResourceKey(KeyScope.Partner, name);
    }

    /**
     * Returns an alert whose prefix starts the given auth method; for example, prefix EAP matches
     * method EAP-SIM. Null or empty input gives null. HashMap order is unspecified, so when two
     * prefixes both match, either may be returned.
     */
    private RoamingAlert findAlertByPrefix(String prefix) {
        if (prefix != null && prefix.length() > 0) {
            RoamingAlert roamingAlert;
            for (Iterator iterator = alerts.values().iterator(); iterator.hasNext(); ) {
                roamingAlert = (RoamingAlert) iterator.next();
                if (prefix.startsWith(roamingAlert.authPrefix)) {
                    return roamingAlert;
                }
            }
        }
        return null;
    }

    private static void closeQuietly(FileInputStream fileInputStream) {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException ioException) {
                AppLogger.error(LOG_TAG, "IOException: ", ioException.getMessage());
            }
        }
    }

    /**
     * Returns true only when the file exists and parses without an exception. The stream is closed
     * either way.
     */
    private boolean loadConfigFile(File file) {
        if (file.exists()) {
            try {
                PolicyConfigParser xmlParser = new PolicyConfigParser(new RoamingConfigCallback(this));
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    xmlParser.readXML(fileInputStream);
                } finally {
                    closeQuietly(fileInputStream);
                }
                return true;
            } catch (Exception e) {
                AppLogger.error(LOG_TAG, "Exception occured while loading file...");
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean showRoamingAlert(WiFiNetwork wiFiNetwork, ConnectionOrigin connectionorigin, ProceedConnectCallback proceedConnectCallback) {
        // Callers reach this only after isRoaming returned true, so a matching alert exists for
        // buildNotificationKey to read.
        RoamingAlert roamingAlert = findAlertByPrefix(wiFiNetwork.getAuthMethod());
        RoamingNotificationListener roamingNotificationListener = new RoamingNotificationListener(this, proceedConnectCallback, wiFiNetwork, connectionorigin);
        // Dismissing the previous alert first keeps at most one roaming alert posted.
        dismissRoamingAlert();

        ResourceKey resourceKey = buildNotificationKey(roamingAlert, false);
        boolean notificationPosted = NotificationsManager.getInstance().postNotification(resourceKey, roamingNotificationListener);
        if (notificationPosted) {
            // In the background, a second notification with no listener is posted under the _BG
            // key; only the regular one carries the accept or ignore handling.
            if (!App.isAppInForeground()) {
                ResourceKey backgroundKey = buildNotificationKey(roamingAlert, true);
                NotificationsManager.getInstance().postNotification(backgroundKey, null);
            }
            // Dismiss the alert once a connection is established.
            EventManager.getInstance().detachListener(roamingMonitor);
            roamingMonitor = new RoamingDetachListener(this, ConnectedEvent.class);
            EventManager.getInstance().attachListener(roamingMonitor);
            activeRoamingAuth = roamingAlert;
            wiFiNetwork.setRoamingAlertShown(true);
        }
        return notificationPosted;
    }

    /**
     * Does nothing when no alert is active. Otherwise it removes both notifications and detaches
     * the connection listener.
     */
    final void dismissRoamingAlert() {
        if (activeRoamingAuth != null) {
            ResourceKey backgroundkey = buildNotificationKey(activeRoamingAuth, true);
            NotificationsManager.getInstance().dismissNotification(backgroundkey);

            ResourceKey regularKey = buildNotificationKey(activeRoamingAuth, false);
            NotificationsManager.getInstance().dismissNotification(regularKey);

            activeRoamingAuth = null;
            EventManager.getInstance().detachListener(roamingMonitor);
            roamingMonitor = null;
        }
    }

    final void reloadPolicies() {
        ConfigManager configManager = ConfigManager.getInstance(App.getContext());
        // A fresh map drops alerts from an earlier load, even when no file is found.
        alerts = new HashMap();
        String fileName = "PartnerCMPolicy.xml";
        // Locations are searched in the listed order, and the first file found is used.
        File file = configManager.findConfigFile(new ConfigFileKind[]{ConfigFileKind.AppProfile_PartnerConfig, ConfigFileKind.AppProfile, ConfigFileKind.AppBundle_PartnerConfig}, fileName);
        if (file != null) {
            loadConfigFile(file);
            AppLogger.info(LOG_TAG, "Loading from path = " + file.getPath());
        } else {
            AppLogger.info(LOG_TAG, "File not found fileName = " + fileName);
        }
    }

    // A network is roaming when its auth method matches an alert prefix and it is not in that alert's exclusions.
    public boolean isRoaming(WiFiNetwork wiFiNetwork) {
        boolean isRoaming = false;
        if (!wiFiNetwork.isExclusive()) {
            RoamingAlert roamingAlert = findAlertByPrefix(wiFiNetwork.getAuthMethod());
            if (roamingAlert == null) {
                return false;
            }
            NetworkKey networkKey1 = new NetworkKey(roamingAlert.roamingPolicy, wiFiNetwork.ssid, wiFiNetwork.bssid);
            boolean isExcluded = false;
            // Each exclusion is the receiver of compareTo, so an exclusion with an empty BSSID
            // excludes every access point with that name.
            for (Iterator iterator = roamingAlert.excludedNetworks.iterator(); iterator.hasNext(); ) {
                NetworkKey network = (NetworkKey) iterator.next();
                if (network.compareTo(networkKey1)) {
                    AppLogger.info(LOG_TAG, "Network " + networkKey1.toString() + "is excluded from roaming alerts...");
                    isExcluded = true;
                    break;
                }
            }
            return (isExcluded == false);
        }
        return isRoaming;
    }

    public boolean processPreconnectEvent(OMPreConnectEvent preconnectevent, ProceedConnectCallback proceedConnectCallback) {
        // True tells the caller to proceed at once, because the network is not roaming or its
        // alert failed to post. False means the alert is showing and its buttons decide.
        boolean result = true;
        WiFiNetwork wiFiNetwork = preconnectevent.getWifiNetwork();
        // Cleared before the check so a flag left from an earlier attempt does not carry over.
        wiFiNetwork.setRoamingAlertShown(false);
        if (isRoaming(wiFiNetwork)) {
            result = !showRoamingAlert(wiFiNetwork, preconnectevent.getConnectionMode(), proceedConnectCallback);
        }
        return result;
    }

    public boolean processPreloginEvent(OMPreLoginEvent omPreLoginEvent) {
        WiFiNetwork wiFiNetwork = omPreLoginEvent.getWifiNetwork();
        // Unlike pre-connect, this always returns false, and an accepted alert continues by
        // broadcasting a login event.
        if (isRoaming(wiFiNetwork)) {
            showRoamingAlert(wiFiNetwork, omPreLoginEvent.getConnectionMode(), new LoginProceedListener(this));
        }
        return false;
    }
}
