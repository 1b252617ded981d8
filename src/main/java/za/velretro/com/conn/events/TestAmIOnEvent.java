/*
 * Asks for a check against a list of URLs, wrapped with origin and network in an AmIOnUrlListEvent
 * payload.
 */
package za.velretro.com.conn.events;

import java.util.ArrayList;

import za.velretro.com.conn.state.AmIOnUrlListEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class TestAmIOnEvent extends ConnectivityEvent {
    /**
     * Delegates with force set to false.
     */
    public TestAmIOnEvent(ArrayList urlList, ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        this(urlList,origin,wiFiNetwork,false);
    }
    /**
     * The force flag is passed unchanged into the payload.
     */
    public TestAmIOnEvent(ArrayList urlList, ConnectionOrigin origin, WiFiNetwork wiFiNetwork, boolean force) {
        super("TestAmIOnEvent");
        payload = new AmIOnUrlListEvent(urlList, origin, wiFiNetwork, force);
    }
}
