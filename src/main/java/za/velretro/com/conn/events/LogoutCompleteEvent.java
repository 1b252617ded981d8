/*
 * Marks a completed logout, storing origin and Wi-Fi network in a NetworkConnectionEvent payload
 * under the name LogoutCompleteEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.NetworkConnectionEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class LogoutCompleteEvent  extends ConnectivityEvent {
    public LogoutCompleteEvent(ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("LogoutCompleteEvent");
        payload = new NetworkConnectionEvent(origin, wiFiNetwork);
    }
}
