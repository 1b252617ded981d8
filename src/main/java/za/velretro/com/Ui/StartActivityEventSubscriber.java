/*
 * Moves the start screen on to the dashboard each time this listener gets an event, by calling
 * proceedToDashboard on the StartActivity it was built with; the event is not read.
 */
package za.velretro.com.Ui;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

final class StartActivityEventSubscriber extends EventListener {
    final StartActivity activity;

    StartActivityEventSubscriber(StartActivity startActivity, Class cls) {
        super(cls);
        this.activity = startActivity;
    }

    @Override
    public final void onEvent(Event event) {
        this.activity.proceedToDashboard();
    }
}
