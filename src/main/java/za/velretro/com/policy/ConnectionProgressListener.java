/*
 * Reacts to connection-progress events on Wi-Fi to start or stop the session-limit control reached
 * through CMPolicyManager. A connection to a GIS hotspot that its directory record does not force
 * to auto-connect starts control, but only when the timeout is enabled and control is not already
 * running. A Wi-Fi disconnect cancels the alert, marks control stopped and broadcasts a local
 * session intent tagged as a disconnect. Other statuses and non-Wi-Fi networks are ignored.
 */
package za.velretro.com.policy;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.DirectoryRecord;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.state.NetworkType;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;

final class ConnectionProgressListener extends EventReceiver {

    final CMPolicyManager policyManager;

    ConnectionProgressListener(CMPolicyManager cmpolicymanager) {
        super();
        policyManager = cmpolicymanager;
    }

    public final void onEvent(OMConnectionProgressEvent connectionProgressEvent) {
        if (connectionProgressEvent != null) {
            CMPolicyManager cmPolicyManager = policyManager;
            switch (connectionProgressEvent.getStatus()) {
                default:
                    break;

                case CONNECTED:
                    AppLogger.info("OM.CMPolicyManager", "connection type is ", connectionProgressEvent.getNetworkType());
                    if (connectionProgressEvent.getNetworkType() == NetworkType.WIFI) {
                        WiFiNetwork wiFiNetwork = (WiFiNetwork) connectionProgressEvent.getNetwork();
                        String dirId = wiFiNetwork.getDirID();
                        // When there is no directory record for the network's dir ID, the network
                        // counts as not forced, so the session limit still applies.
                        DirectoryRecord directoryrecord = ConfigManager.getInstance(CMPolicyManager.appContext).getDirectoryRecord(dirId);
                        boolean forcedAutoConnect = directoryrecord == null ? false : directoryrecord.getForcedAutoConnect();
                        if (wiFiNetwork.getAccessType() == HotspotProvider.GIS && !forcedAutoConnect) {
                            AppLogger.info("OM.CMPolicyManager", "starting wifi session control");
                            // The running check keeps a second connected event from starting
                            // control again.
                            if (cmPolicyManager.getWIFISessionLimit().isTimeoutEnabled() && !cmPolicyManager.getWIFISessionLimit().isSessionControlRunning()) {
                                cmPolicyManager.getWIFISessionLimit().startControl(CMPolicyManager.appContext);
                            }
                        }
                    }
                    break;

                case DISCONNECTED:
                    if (connectionProgressEvent.getNetworkType() == NetworkType.WIFI) {
                        AppLogger.info("OM.CMPolicyManager", "network disconnected");
                        cmPolicyManager.getWIFISessionLimit().cancelAlert(CMPolicyManager.appContext);
                        // Receivers tell this disconnect apart from other session broadcasts by
                        // the SESSION_LIMIT_EVENT extra set below.
                        Intent intent = new Intent("za.velretro.com.intent.Session");
                        cmPolicyManager.getWIFISessionLimit().setSessionControlRunning(false);
                        intent.putExtra("za.velretro.com.SESSION_LIMIT_EVENT", "disconnect");
                        LocalBroadcastManager.getInstance(CMPolicyManager.appContext).sendBroadcast(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public final void onEvent(OMEvent event) {
        // The cast relies on CMPolicyManager subscribing this receiver only to
        // OMConnectionProgressEvent.
        onEvent((OMConnectionProgressEvent) event);
    }
}
