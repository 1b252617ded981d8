/*
 * Closes the activation screen when a StateEvent arrives: the subscriber keeps the
 * ActivationActivity it was built with, logs the call and finishes that activity without reading
 * the event.
 */
package za.velretro.com.Ui;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.StateEvent;

final class ActivationFinishSubscriber extends EventListener<StateEvent> {
    final ActivationActivity activity;

    ActivationFinishSubscriber(ActivationActivity activationActivity, Class cls) {
        super(cls);
        this.activity = activationActivity;
    }

    @Override
    public final void onEvent(StateEvent event) {
        AppLogger.debug("OM.ActivationActivity", "finish()");
        this.activity.finish();
    }
}
