/*
 * Reports an acquired IP address: the origin, network, address string and DHCP details are wrapped
 * together in a DhcpAddressEvent payload.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.state.DhcpAddressEvent;
import za.velretro.com.conn.wlan.DhcpInfo2;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class IPAcquiredEvent extends ConnectivityEvent {
    public IPAcquiredEvent(ConnectionOrigin origin, WiFiNetwork wiFiNetwork, String ip, DhcpInfo2 dhcpInfo) {
        super("IPAcquiredEvent");
        payload = new DhcpAddressEvent(origin, wiFiNetwork, ip, dhcpInfo);
    }
}
