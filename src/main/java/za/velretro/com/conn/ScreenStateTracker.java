/*
 * Tracks screen on or off state with the wall-clock time of the last change; the screen counts as
 * dark only once it has stayed off for more than two minutes.
 */
package za.velretro.com.conn;

final class ScreenStateTracker {

    private boolean screenOn;
    private long lastChangeMillis;
    private final long darkTimeoutMillis;

    final AutoConnectManager connectionManager;

    ScreenStateTracker(final AutoConnectManager connectionManager) {
        this.connectionManager = connectionManager;
        // Starts off with the clock set at creation, so isDark is false for the first 120 s even
        // before any event.
        this.screenOn = false;
        this.lastChangeMillis = System.currentTimeMillis();
        this.darkTimeoutMillis = 120000L;
    }

    public final boolean isDark() {
        // Example: screen off at t=0 gives false at 120000 ms and true at 120001 ms.
        return !this.screenOn && System.currentTimeMillis() - this.lastChangeMillis > this.darkTimeoutMillis;
    }

    public final boolean isScreenOn() {
        return this.screenOn;
    }

    public final void onScreenStateChanged(final boolean screenOn) {
        this.screenOn = screenOn;
        this.lastChangeMillis = System.currentTimeMillis();
    }
}
