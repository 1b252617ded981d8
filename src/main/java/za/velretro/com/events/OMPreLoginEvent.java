package za.velretro.com.events;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

/**	Event carrying the Wi-Fi network and connection mode ahead of a login result.
  */
public class OMPreLoginEvent extends OMEvent {

	/**
	 * Both fields are final and set only by the constructor.
	 */
	private final WiFiNetwork wifiNetwork;
	private final ConnectionOrigin connectionMode;

	public OMPreLoginEvent(WiFiNetwork networkInfo, ConnectionOrigin mode) {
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
