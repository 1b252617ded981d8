/*
 * Bus receiver that reacts only to connectivity events whose source is the OS. A connected level
 * is reported to the manager as a mobile connection of the event's network type, and any other
 * level as a disconnect of that type.
 */
package za.velretro.com.conn;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.EventSource;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.state.ConnectionLevel;

final class OsConnectivityListener extends EventReceiver {

    final ConnectionManager manager;

    OsConnectivityListener(final ConnectionManager manager) {
        this.manager = manager;
    }

    public final void onEvent(final OMConnectivityEvent event) {
        // Null events and events from other sources are ignored.
        if (event != null && event.getSource() == EventSource.OS) {

            AppLogger.info("OM.ConnectionManagerSM", "received OS connectivity change event");
            final String networkType = event.getNetworkType();
            final ConnectionLevel newState = event.getConnectionState();

            // Whether a level counts as connected is decided by the manager's static check.
            if (ConnectionManager.isConnectedLevel(newState)) {
                ConnectionManager.notifyMobileConnected(this.manager, networkType);
            } else {
                ConnectionManager.onNetworkDisconnected(this.manager, networkType);
            }
        }
    }

    @Override
    public final void onEvent(final OMEvent event) {
        onEvent((OMConnectivityEvent) event);
    }
}
