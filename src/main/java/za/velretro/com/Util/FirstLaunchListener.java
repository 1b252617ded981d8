/*
 * One-shot listener for the first-launch event: it detaches itself, runs the app's data migration,
 * then marks first launch done in ApplicationPrefs.
 */
package za.velretro.com.Util;

import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.GenericEvent;

final class FirstLaunchListener extends EventListener {

    final App app;

    FirstLaunchListener(App app, Class eventClass) {
            super(eventClass);
            this.app = app;
    }

    public final void onEvent(GenericEvent event) {
            // Detaching first keeps a second event from starting the migration again.
            EventManager.getInstance().detachListener(this);
            this.app.migrateData();
            ApplicationPrefs.getInstance(App.getContext()).setFirstLaunchDone();
    }

    @Override
    public final void onEvent(Event event) {
            // Any event that is not a GenericEvent makes this cast throw ClassCastException.
            this.onEvent(((GenericEvent)event));
    }
}
