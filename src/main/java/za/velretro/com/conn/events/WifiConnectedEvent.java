/*
 * Reports a Wi-Fi connection: the id, origin, hotspot provider, network and captive stage are
 * wrapped in a ConnectSuccessEvent payload named WifiConnectedEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.ConnectSuccessEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.CaptiveStage;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;

public class WifiConnectedEvent extends ConnectivityEvent {
    public WifiConnectedEvent(int id, ConnectionOrigin origin, HotspotProvider hotspotProvider, WiFiNetwork wiFiNetwork, CaptiveStage captiveStage) {
        super("WifiConnectedEvent");
        payload = new ConnectSuccessEvent(id, origin, hotspotProvider, wiFiNetwork, captiveStage);
    }
}
