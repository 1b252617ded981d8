/*
 * Event-bus receiver that hands connection progress events to the dashboard to show. The generic
 * overload casts each event, so only connection progress events are expected here.
 */
package za.velretro.com.Ui;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;

final class ConnectionProgressEventListener extends EventReceiver {
    final MainDashboardActivity activity;

    ConnectionProgressEventListener(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onEvent(OMConnectionProgressEvent event) {
        activity.showConnectionProgress(event);
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMConnectionProgressEvent) event);
    }
}
