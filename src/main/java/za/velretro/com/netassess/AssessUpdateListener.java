/*
 * Moves OMAssessUpdateEvent notifications from the bus onto the NetworkService thread by wrapping
 * the network in an AssessUpdateEvent and posting it there.
 */
package za.velretro.com.netassess;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMAssessUpdateEvent;
import za.velretro.com.events.OMEvent;

final class AssessUpdateListener extends EventReceiver {
    final NetworkService service;

    AssessUpdateListener(NetworkService service) {
        this.service = service;
    }

    public final void onEvent(OMAssessUpdateEvent event) {
        // A null event is ignored, and nothing is posted.
        if (event != null) {
            AppLogger.info(service.tag, "OMAssessUpdateEvent received for network=", event.getNetwork());
            AssessUpdateEvent aue = new AssessUpdateEvent(service, event.getNetwork());
            service.postEvent(aue);
        }
    }

    @Override
    public final void onEvent(OMEvent event) {
        // The bus calls this generic form, so the cast relies on initialize subscribing this
        // receiver only to OMAssessUpdateEvent.
        onEvent((OMAssessUpdateEvent) event);
    }
}
