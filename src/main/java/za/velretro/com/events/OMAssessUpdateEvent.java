/*
 * Event that carries a single WiFiNetwork, set at construction and read through getNetwork.
 */
package za.velretro.com.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

public class OMAssessUpdateEvent extends OMEvent {

	private WiFiNetwork network;

	public OMAssessUpdateEvent(WiFiNetwork net) {
		network = net;
	}
	
	public WiFiNetwork getNetwork() {
		return network;
	}

}
