/*
 * Watches app foreground and background changes and keeps the last known state and the
 * elapsed-realtime moment the app went to the background. When the app returns after at least 30
 * seconds away, it starts an internet reachability test if Wi-Fi is connected or needs a login.
 * Events that repeat the current state are ignored, so only real transitions move the clock.
 */
package za.velretro.com.conn;

import android.os.SystemClock;

import za.velretro.com.Util.AmIOnTester;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.AppVisibilityEvent;
import za.velretro.com.events.OMEvent;

final class AppVisibilityListener extends EventReceiver {

    /**
     * Starts true, so the first background event records a start time and a first foreground event
     * changes nothing.
     */
    boolean inForeground;
    long backgroundSinceMillis;
    final int timeoutMillis;

    final ConnectionManager manager;

    AppVisibilityListener(final ConnectionManager manager) {
        this.inForeground = true;
        this.backgroundSinceMillis = 0L;
        this.manager = manager;
        this.timeoutMillis = 30000;
    }

    public final void onEvent(final AppVisibilityEvent event) {
        final boolean stateVisibility = event.isInForeground();

        AppLogger.debug("OM.ConnectionManagerSM", String.format("Current:%s Previous:%s",
            stateVisibility ? "foreground" : "background",
            this.inForeground ? "foreground" : "background"));

        if (this.inForeground != stateVisibility) {
            this.inForeground = stateVisibility;

            if (this.inForeground) {
                // Elapsed realtime is used because it keeps counting in deep sleep and is
                // unaffected by wall-clock changes.
                final long currentElapsedTimeMillis = SystemClock.elapsedRealtime();
                final long backgroundStartTimeMillis = this.backgroundSinceMillis;
                // Cleared on each return, so the value means something only while the app is in
                // the background.
                this.backgroundSinceMillis = 0L;

                // Example: background at 100000 ms and foreground at 135000 ms gives 35000, which
                // passes; foreground at 120000 ms gives 20000, and nothing happens.
                if (currentElapsedTimeMillis - backgroundStartTimeMillis >= 30000L) {
                    AppLogger.info("OM.ConnectionManagerSM", "timeout elapsed, will check for connectivity");

                    if (this.manager.isWifiConnected() || this.manager.isWifiRequiresLogin()) {
                        final AmIOnTester tester = new AmIOnTester();
                        tester.registerCallback(new InternetCheckCallback(this.manager, (byte)0));
                        tester.testConnection(this.manager.mContext, 1);
                    }
                }
            } else {
                this.backgroundSinceMillis = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public final void onEvent(final OMEvent event) {
        // Bus entry point; any event that is not an AppVisibilityEvent makes the cast throw
        // ClassCastException.
        onEvent((AppVisibilityEvent) event);
    }
}
