/*
 * Event carrying the WiFiNetwork passed at construction, read back through getWifiNetwork.
 */
package za.velretro.com.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

public class OMLoginEvent extends OMEvent {

	private WiFiNetwork wifiNetwork;
	
	
	public OMLoginEvent (WiFiNetwork networkInfo) {
		wifiNetwork = networkInfo;
	}
	
	// Event getters
	
	public WiFiNetwork getWifiNetwork() {
		return wifiNetwork;
	}
	
}
