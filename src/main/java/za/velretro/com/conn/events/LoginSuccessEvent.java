/*
 * Reports a successful login, placing the status code, hotspot provider, origin and network in a
 * LoginResultEvent, the same payload type ConnectionFailedEvent uses for login failures; only the
 * event name tells them apart.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.LoginResultEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;

public class LoginSuccessEvent extends ConnectivityEvent {
    public LoginSuccessEvent(int statusCode, HotspotProvider hotspotProvider, ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("LoginSuccessEvent");
        payload = new LoginResultEvent(statusCode, hotspotProvider, origin, wiFiNetwork);
    }
}
