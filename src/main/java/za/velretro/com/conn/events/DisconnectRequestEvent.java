/*
 * Asks for a disconnect, storing the origin and Wi-Fi network in a ConnectionModeEvent payload
 * under the name DisconnectRequestEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.ConnectionModeEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class DisconnectRequestEvent extends ConnectivityEvent {
    public DisconnectRequestEvent(ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("DisconnectRequestEvent");
        payload = new ConnectionModeEvent(origin, wiFiNetwork);
    }
}
