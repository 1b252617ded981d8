package za.velretro.com.conn.state;

import za.velretro.com.conn.wlan.DhcpInfo2;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

/**
 * Class used by the connections state machine to indicate a change in IP address.
 * 
 *
 */
public final class DhcpAddressEvent extends NetworkConnectionEvent {
		
	/**
	 * The client IP is stored as a string separately from the DHCP info that goes with it.
	 */
	protected final String clientIp;
	protected final DhcpInfo2 dhcp;
	
	/**
	 * Public constructor.
	 * 
	 * @param connectionMode
	 * @param network
	 * @param clientIP
	 * @param dhcp
	 */
	public DhcpAddressEvent(ConnectionOrigin connectionMode, WiFiNetwork network, String clientIP, DhcpInfo2 dhcp) {
		
		super(connectionMode,network);
		this.clientIp = clientIP;
		this.dhcp = dhcp;
	}

	/**
	 * @return the clientIP
	 */
	public final String getClientIP() {
	
		return clientIp;
	}
	
	
	/**
	 * @return the dhcp info
	 */
	public final DhcpInfo2 getDhcp() {
		
		return dhcp;
	}
}
