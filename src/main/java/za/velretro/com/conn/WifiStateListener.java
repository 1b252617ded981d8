/*
 * Bus receiver that reports Wi-Fi as on to the auto-connect manager when a state-change event
 * carries state value 3; other states are ignored.
 */
package za.velretro.com.conn;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

final class WifiStateListener extends EventReceiver {

    final AutoConnectManager connectionManager;

    WifiStateListener(final AutoConnectManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public final void onEvent(final OMEvent event) {
        // Any event that is not an OMWiFiStateChangeEvent makes this cast throw
        // ClassCastException.
        onEvent((OMWiFiStateChangeEvent) event);
    }

    public final void onEvent(final OMWiFiStateChangeEvent event) {
        if (event.getCurrentWiFiState() == 3) {
            this.connectionManager.onWifiStateChange(true);
        }
    }
}
