/*
 * Reports a Wi-Fi disconnection using a ConnectionModeEvent payload under the name
 * WifiDisconnectedEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.ConnectionModeEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class WifiDisconnectedEvent extends ConnectivityEvent {
    /**
     * Takes network before origin, the reverse of the payload constructor's order.
     */
    public WifiDisconnectedEvent(WiFiNetwork wiFiNetwork, ConnectionOrigin origin) {
        super("WifiDisconnectedEvent");
        payload = new ConnectionModeEvent(origin, wiFiNetwork);
    }
}
