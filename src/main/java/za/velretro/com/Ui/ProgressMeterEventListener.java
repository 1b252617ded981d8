/*
 * Event-bus receiver that logs the value of each progress meter event and passes it to the
 * dashboard's connection progress display.
 */
package za.velretro.com.Ui;

import za.velretro.com.Ui.Pbar.OMProgressMeterEvent;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.Util.AppLogger;

final class ProgressMeterEventListener extends EventReceiver {
    final MainDashboardActivity activity;

    ProgressMeterEventListener(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onEvent(OMProgressMeterEvent event) {
        AppLogger.debug("OM.MainDashboardActivity", "received progress value of " + Integer.toString(event.getProgreseValue()));
        activity.updateConnectionProgress(event.getProgreseValue());
    }

    @Override
    public final void onEvent(OMEvent event) {
        // The generic overload casts each event, so only progress meter events are expected here.
        onEvent((OMProgressMeterEvent) event);
    }

}
