/*
 * On any event it receives, which initialize limits to OMLocaleEvent, it marks each tracked
 * network's directory parameters as unassessed and queues that network for reassessment.
 */
package za.velretro.com.netassess;

import java.util.ArrayList;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMEvent;

final class LocaleChangeListener extends EventReceiver {
    final NetworkService service;

    LocaleChangeListener(NetworkService service) {
        this.service = service;
    }

    @Override
    public final void onEvent(OMEvent event) {
        AppLogger.info(service.tag, "reassess networks on locale change");
        // The catch stops an exception from reaching the bus. After a failure, the rest of the
        // list is skipped; a null manager before initialization ends up here as well.
        try {
            ArrayList<WiFiNetwork> networks = service.networkCollection.getAllNetworks();
            for (WiFiNetwork wn : networks) {
                if (wn != null) {
                    wn.setDirParamsAssessed(false);
                    service.manager.postAssessNetwork(wn);
                }
            }
        } catch (Exception ex) {
            AppLogger.error(service.tag, "Exception:", ex.getMessage());
        }
    }
}
