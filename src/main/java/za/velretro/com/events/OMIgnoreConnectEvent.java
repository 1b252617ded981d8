/*
 * Event carrying one WiFiNetwork, fixed at construction and exposed through getNetwork.
 */
package za.velretro.com.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

public class OMIgnoreConnectEvent extends OMEvent {

	private final WiFiNetwork network;

	public OMIgnoreConnectEvent(WiFiNetwork net) {
		network = net;
	}

	public WiFiNetwork getNetwork() {
		return network;
	}

}
