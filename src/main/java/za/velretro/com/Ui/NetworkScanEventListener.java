/*
 * Event-bus receiver for available-network events. When a scan completes and Wi-Fi is neither
 * connected nor connecting, it asks the dashboard to post a refresh. Other update types, and scans
 * while connected or connecting, are ignored.
 */
package za.velretro.com.Ui;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.WifiEventType;

final class NetworkScanEventListener extends EventReceiver {
    final MainDashboardActivity activity;

    NetworkScanEventListener(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onEvent(OMAvailableNetworksEvent event) {
        if (event.getUpdateType() == WifiEventType.ScanCompleted) {
            if (!activity.wifiConnectionManager.isWifiConnectedOrConnecting()) {
                activity.postDashboardRefresh();
            }
        }
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMAvailableNetworksEvent) event);
    }
}
