/*
 * Forwards a recent connection history record to the assessment handler, paired with the tracked
 * network whose SSID matches the record. The event is dropped when manager is not yet set or when
 * no network with that SSID is in the collection.
 */
package za.velretro.com.netassess;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMRecentConnectionHistoryEvent;

final class RecentHistoryListener extends EventReceiver {
    final NetworkService service;

    RecentHistoryListener(NetworkService service) {
        this.service = service;
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMRecentConnectionHistoryEvent) event);
    }

    public final void onEvent(OMRecentConnectionHistoryEvent event) {
        if (event != null) {
            AppLogger.info(service.tag, "OMRecentConnectionHistoryEvent received");
            if (service.manager != null) {
                // The record must be non-null, and only its SSID, not its security, is used for
                // the lookup.
                WiFiNetwork wn = service.networkCollection.getNetwork(event.getConnectionRecord().getSsid());
                if (wn != null) {
                    service.manager.postAssessConnectionHistory(event, wn);
                    AppLogger.info(service.tag, "OMRecentConnectionHistoryEvent dispatched");
                }
            }
        }
    }
}
