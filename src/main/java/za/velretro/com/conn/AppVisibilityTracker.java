/*
 * Records whether the app was visible when a connection was made, as FOREGROUND, BACKGROUND or
 * UNINITIALIZED. For a background connection it registers an AppForegroundListener with the
 * application. That listener later sets the value to FOREGROUND and unregisters the listener
 * stored in the shared foregroundListener field. removeListener detaches any registered listener,
 * and resetAppVisibility returns the value to UNINITIALIZED.
 */
package za.velretro.com.conn;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.ForegroundListener;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.AppVisibility;
import za.velretro.com.state.ConnectionOrigin;

final class AppVisibilityTracker {

    /**
     * Holds the listener most recently registered for a background connection;
     * AppForegroundListener reads it to unregister.
     */
    ForegroundListener foregroundListener;
    /**
     * Written here and also from AppForegroundListener's callback when the app comes forward.
     */
    AppVisibility appVisibility;

    final ConnectionManager manager;

    AppVisibilityTracker(final ConnectionManager manager) {
        this.manager = manager;
        this.appVisibility = AppVisibility.UNINITIALIZED;
        this.foregroundListener = null;
    }

    public final AppVisibility getAppVisibilityDuringConnection() {
        return this.appVisibility;
    }

    public final void removeListener() {
        // Requires the application context to be an App instance, or the cast throws.
        final App application = (App) App.getContext();
        if (this.foregroundListener != null) {
            application.removeAppInForegroundListener(this.foregroundListener);
        }
    }

    public final void resetAppVisibility() {
        this.appVisibility = AppVisibility.UNINITIALIZED;
    }

    /**
     * A user-started connection always counts as foreground.
     */
    public final void setAppVisibilityDuringConnection(final WiFiNetwork networkInfo, final ConnectionOrigin connectionMode) {
        if (connectionMode == ConnectionOrigin.USER_CONN) {
            this.appVisibility = AppVisibility.FOREGROUND;
        } else {
            // Checked only for non-user origins; the answer decides whether a foreground listener
            // must be registered.
            final boolean bIsAppInForeground = App.isAppInForeground();
            AppLogger.debug("OM.ConnectionManagerSM", "connectionMode=", connectionMode, "bAppVisibilityDuringConnection=", bIsAppInForeground);
            if (bIsAppInForeground) {
                this.appVisibility = AppVisibility.FOREGROUND;
            } else {
                this.appVisibility = AppVisibility.BACKGROUND;

                AppLogger.debug("OM.ConnectionManagerSM", "registerForAppInForegroundEvent");
                final App application = (App) App.getContext();
                // Each background connection replaces this field with a new listener. The
                // previous listener is removed first.
                removeListener();
                this.foregroundListener = new AppForegroundListener(this, application);
                application.addAppInForegroundListener(this.foregroundListener);
            }
        }
        AppLogger.debug("OM.ConnectionManagerSM", "connectionMode=", connectionMode, "AppVisibilityDuringConnection=", this.appVisibility);
    }
}
