/*
 * Immutable event pairing a WiFiNetwork with the ConnectionOrigin mode of the connection; both
 * values are fixed at construction and read through accessors.
 */
package za.velretro.com.events;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class OMProceedConnectEvent extends OMEvent {

	private final WiFiNetwork wifiNetwork;
	private final ConnectionOrigin connectionMode;

	public OMProceedConnectEvent(WiFiNetwork networkInfo, ConnectionOrigin mode) {
		wifiNetwork = networkInfo;
		connectionMode = mode;
	}

	/* Accessor methods */

	public ConnectionOrigin getConnectionMode() {
		return connectionMode;
	}

	public WiFiNetwork getWifiNetwork() {
		return wifiNetwork;
	}

}
