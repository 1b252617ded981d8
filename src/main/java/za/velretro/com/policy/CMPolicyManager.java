/*
 * Holds the process-wide policy state for Wi-Fi connections. It keeps a map of policy entries read
 * from the profile's policy files, a RoamingPolicy that decides roaming alerts, and three bus
 * listeners for connection-progress, pre-connect and pre-login events. initialize must run before
 * those listeners fire, because it stores the context they use, loads the alerts and policy files,
 * and subscribes the listeners. Parsed entries reach the map through PolicyStoreCallback, and
 * reinit reloads both sources.
 */
package za.velretro.com.policy;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.config.CmPolicyParser;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.eventactions.EventActionsManager;
import za.velretro.com.eventactions.EventType;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMPreConnectEvent;
import za.velretro.com.events.OMPreLoginEvent;
import za.velretro.com.events.OMProceedConnectEvent;

public final class CMPolicyManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CMPolicyManager instance;
    /**
     * Set by initialize; the listeners and reinit read it for session control and local
     * broadcasts.
     */
    static Context appContext;
    /**
     * Keyed by auth prefix. PolicyStoreCallback fills it during loadPolicyFiles, and reinit
     * empties it before reloading.
     */
    Map polices = null;
    RoamingPolicy roamingPolicy;
    private ConnectionProgressListener connectionProgressListener;
    private PreConnectListener preConnectListener;
    private PreLoginListener preLoginListener;

    private CMPolicyManager() {
        polices = new HashMap();
        roamingPolicy = new RoamingPolicy();
        connectionProgressListener = new ConnectionProgressListener(this);
        preConnectListener = new PreConnectListener(this);
        preLoginListener = new PreLoginListener(this);
    }

    private static void closeQuietly(FileInputStream fileInputStream) {
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException ioException) {
                AppLogger.error("OM.CMPolicyManager", "IOException: ", ioException.getMessage());
            }
        }
    }

    /**
     * Lets the event-actions manager take the pre-connect step first. A proceed event with the
     * original origin is broadcast only when that manager reports it did not handle the network.
     */
    static void proceedConnect(WiFiNetwork wiFiNetwork, ConnectionOrigin connectionOrigin) {
        if (!EventActionsManager.getInstance().handlePreconnectEvent(wiFiNetwork)) {
            EventCenter.getInstance().broadcast(new OMProceedConnectEvent(wiFiNetwork, connectionOrigin));
        }
    }

    public static CMPolicyManager getInstance() {
        if (instance == null) {
            instance = new CMPolicyManager();
        }
        return instance;
    }

    public final String getPolicyIds() {
        StringBuilder stringBuilder = new StringBuilder();
        if (polices != null) {
            Iterator iterator = polices.values().iterator();
            while (iterator.hasNext()) {
                PolicyEntry policyComp = (PolicyEntry) iterator.next();
                // Joins value, extra and name in that order, which PolicyStoreCallback fills with
                // provider type, exclusive status and network name. For example, parts A, B and C
                // give &policyid=ABC, and a null part adds the text null.
                String policyId = String.valueOf(policyComp.policyValue) + String.valueOf(policyComp.policyExtra) + String.valueOf(policyComp.policyName);
                if (policyId != null && policyId.length() > 0) {
                    stringBuilder.append("&policyid=" + policyId);
                }
            }
        }
        AppLogger.info("OM.CMPolicyManager", "Returning policyids= " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    public final WiFiSessionLimit getWIFISessionLimit() {
        return new WiFiSessionLimit();
    }

    public final boolean hasPreconnectPolicies(WiFiNetwork wiFiNetwork) {
        return roamingPolicy.isRoaming(wiFiNetwork) || EventActionsManager.getInstance().hasActions(EventType.OnPreConnect);
    }

    public final void initialize(Context context) {
        appContext = context;
        roamingPolicy.reloadPolicies();
        // Unsubscribing before subscribing keeps a repeated initialize from registering a listener
        // twice.
        EventCenter.getInstance().unsubscribe(connectionProgressListener);
        EventCenter.getInstance().unsubscribe(preConnectListener);
        EventCenter.getInstance().unsubscribe(preLoginListener);
        EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, connectionProgressListener);
        EventCenter.getInstance().subscribe(OMPreConnectEvent.class, preConnectListener);
        EventCenter.getInstance().subscribe(OMPreLoginEvent.class, preLoginListener);
        loadPolicyFiles();
    }

    public final boolean isRoaming(WiFiNetwork wiFiNetwork) {
        return roamingPolicy.isRoaming(wiFiNetwork);
    }

    public final void loadPolicyFiles() {
        // A missing file is skipped and a failing one is logged, so one bad file does not stop the
        // rest from loading. Entries that share an auth prefix overwrite each other in the map.
        Iterator iterator = ConfigManager.getInstance(App.getContext()).getPolicyFilesList().iterator();
        while (iterator.hasNext()) {
            String policyFileName = (String) iterator.next();
            try {
                File file = new File(ConfigManager.getProfilePath(), policyFileName);
                if (!file.exists()) {
                    continue;
                }
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    new CmPolicyParser(new PolicyStoreCallback(this), policyFileName).readXML(fileInputStream);
                } catch (Exception ex) {
                    AppLogger.error("OM.CMPolicyManager", "Exception:", ex.getMessage());
                } finally {
                    closeQuietly(fileInputStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void reinit() {
        roamingPolicy.reloadPolicies();
        // Clearing first drops entries whose files or prefixes no longer exist after the reload.
        polices.clear();
        loadPolicyFiles();
        WiFiSessionLimit session = getWIFISessionLimit();
        // Stops a running session control when the reloaded settings turn the timeout off. It then
        // broadcasts the session intent without the disconnect extra that
        // ConnectionProgressListener adds.
        if (!session.isTimeoutEnabled() && session.isSessionControlRunning()) {
            session.cancelAlert(appContext);
            session.setSessionControlRunning(false);
            Intent intent = new Intent("za.velretro.com.intent.Session");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }
}
