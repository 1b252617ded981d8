/*
 * Requests a logout: the hotspot provider, origin and Wi-Fi network are wrapped in an
 * AuthMethodEvent payload under the name LogoutEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.AuthMethodEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;

public class LogoutEvent  extends ConnectivityEvent {
    public LogoutEvent(HotspotProvider hotspotProvider, ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("LogoutEvent");
        payload = new AuthMethodEvent(hotspotProvider, origin, wiFiNetwork);
    }
}
