/*
 * Relays hotspot geocode results to the assessment handler. When the status is 1, the event's SSID
 * list and all networks currently in the collection go to postAssessGeostatus; any other status is
 * only logged.
 */
package za.velretro.com.netassess;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMHotspotGeocodeStatus;

// Listener for Geocode status from hotspot location finder

final class GeocodeStatusListener extends EventReceiver {
    final NetworkService service;

    GeocodeStatusListener(NetworkService service) {
        this.service = service;
    }

    @Override
    public final void onEvent(OMEvent event) {
        // The cast relies on initialize subscribing this receiver only to OMHotspotGeocodeStatus.
        onEvent((OMHotspotGeocodeStatus) event);
    }

    public final void onEvent(OMHotspotGeocodeStatus event) {
        if (event != null) {
            int geocodeStatus = event.getGeocodeStatus();

            AppLogger.debug(service.tag, "Geocode:", geocodeStatus);
            // Only status 1 leads to a post; any other value falls through with nothing sent.
            if (geocodeStatus == 1) {
                List<String> slist = event.getSSIDList();
                ArrayList<WiFiNetwork> networks = service.networkCollection.getAllNetworks();
                // manager is set in NetworkService.initialize, so a status arriving while it is
                // null is dropped.
                if (service.manager != null) {
                    service.manager.postAssessGeostatus(geocodeStatus, networks, slist);
                }
            }
        }
    }
}
