/*
 * Marks a failed check under the name AmIOnFailureEvent, wrapping the connection origin and Wi-Fi
 * network in a NetworkConnectionEvent payload.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.NetworkConnectionEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class AmIOnFailureEvent extends ConnectivityEvent {
    public AmIOnFailureEvent(ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("AmIOnFailureEvent");
        payload = new NetworkConnectionEvent(origin, wiFiNetwork);
    }
}
