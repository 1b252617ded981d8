/*
 * Reports a failed connection under a single event name, with two payload shapes chosen by
 * constructor, so the payload's type shows which kind of failure occurred.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.AssociationFailedEvent;
import za.velretro.com.conn.state.LoginResultEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.state.WifiError;

public class ConnectionFailedEvent extends ConnectivityEvent {
    /**
     * Failure after a login attempt: the status code and hotspot provider go into a
     * LoginResultEvent, the same payload type LoginSuccessEvent builds.
     */
    public ConnectionFailedEvent(int status, HotspotProvider hotspotProvider, ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("ConnectionFailedEvent");
        payload = new LoginResultEvent(status, hotspotProvider, origin, wiFiNetwork);
    }
    /**
     * Failure while joining the network: the WifiError goes into an AssociationFailedEvent.
     */
    public ConnectionFailedEvent(WifiError error, ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("ConnectionFailedEvent");
        payload = new AssociationFailedEvent(error, origin, wiFiNetwork);
    }


}
