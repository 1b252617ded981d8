/*
 * Handles ignore-connect events by cancelling whichever step the connection manager is in. A
 * pending pre-connect phase is cleared; otherwise an in-progress login is rejected. When neither
 * applies the event has no effect.
 */
package za.velretro.com.conn;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMIgnoreConnectEvent;

final class IgnoreConnectListener extends EventReceiver {

    final ConnectionManager manager;

    IgnoreConnectListener(final ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(final OMEvent event) {
        onEvent((OMIgnoreConnectEvent) event);
    }

    public final void onEvent(final OMIgnoreConnectEvent event) {
        // Locks only this listener, so it serialises calls that come through this receiver and
        // nothing else.
        synchronized (this) {
            final WiFiNetwork networkInfo = event.getNetwork();
            String ssid = null;
            // Used only for the log lines below, and stays null when the event has no network.
            if (networkInfo != null) {
                ssid = networkInfo.ssid;
            }

            // Pre-connect takes priority: a login is rejected only when no pre-connect phase is
            // active.
            if (this.manager.isPreConnectPhase()) {
                AppLogger.info("OM.ConnectionManagerSM", "ignoring connect request for network: " + ssid);
                ConnectionManager.clearPreConnectPhase(this.manager);
            } else if (this.manager.isLoggingIn()) {
                AppLogger.info("OM.ConnectionManagerSM", "ignoring login request for network: " + ssid);
                this.manager.connectionAttemptRejected();
            }
        }
    }
}
