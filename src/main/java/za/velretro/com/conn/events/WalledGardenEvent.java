/*
 * Reports lost internet access; both constructors build an InternetLostEvent payload under the
 * same event name.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.InternetLostEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class WalledGardenEvent extends ConnectivityEvent {
    /**
     * Leaves the lost-Wi-Fi flag to InternetLostEvent's own two-argument constructor.
     */
    public WalledGardenEvent(ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("WalledGardenEvent");
        payload = new InternetLostEvent(origin, wiFiNetwork);
    }
    /**
     * Passes isLostWifiConn explicitly.
     */
    public WalledGardenEvent(boolean isLostWifiConn, ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("WalledGardenEvent");
        payload = new InternetLostEvent(isLostWifiConn, origin, wiFiNetwork);
    }

}
