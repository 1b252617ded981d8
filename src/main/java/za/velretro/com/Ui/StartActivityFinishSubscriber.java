/*
 * Closes the StartActivity it was built with when a StateEvent arrives, calling detachListeners
 * before finish; the event's contents are not read.
 */
package za.velretro.com.Ui;

import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.StateEvent;

final class StartActivityFinishSubscriber extends EventListener<StateEvent> {
    final StartActivity activity;

    StartActivityFinishSubscriber(StartActivity startActivity, Class cls) {
        super(cls);
        this.activity = startActivity;
    }

    @Override
    public final void onEvent(StateEvent event) {
        this.activity.detachListeners();
        this.activity.finish();
    }
}
