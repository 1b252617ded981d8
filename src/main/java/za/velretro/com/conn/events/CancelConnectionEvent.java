/*
 * Requests cancelling a connection, storing the origin and Wi-Fi network in a ConnectionModeEvent
 * payload under the name CancelConnectionEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.ConnectionModeEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class CancelConnectionEvent extends ConnectivityEvent {
    public CancelConnectionEvent(ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("CancelConnectionEvent");
        payload = new ConnectionModeEvent(origin, wiFiNetwork);
    }
}
