/*
 * Callback for an application foreground event: it sets the tracker's recorded connection
 * visibility to FOREGROUND, then unregisters whichever listener the tracker currently holds in its
 * shared field.
 */
package za.velretro.com.conn;

import za.velretro.com.Util.App;
import za.velretro.com.Util.ForegroundListener;
import za.velretro.com.state.AppVisibility;

final class AppForegroundListener implements ForegroundListener {

    final App app;
    final AppVisibilityTracker tracker;

    AppForegroundListener(final AppVisibilityTracker tracker, final App application) {
        this.tracker = tracker;
        this.app = application;
    }

    @Override
    public final void onAppInForeground() {
        this.tracker.appVisibility = AppVisibility.FOREGROUND;
        this.app.removeAppInForegroundListener(this.tracker.foregroundListener);
    }
}
