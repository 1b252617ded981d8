/*
 * Reports a Wi-Fi disconnect in progress, storing origin and network in a ConnectionModeEvent
 * payload under the name WifiDisconnectingEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.ConnectionModeEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class WifiDisconnectingEvent extends ConnectivityEvent {
    public WifiDisconnectingEvent(ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("WifiDisconnectingEvent");
        payload = new ConnectionModeEvent(origin, wiFiNetwork);
    }
}
