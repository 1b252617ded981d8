/*
 * State-machine payload that pairs a connection origin and Wi-Fi network with the ConfigResult of
 * an amIOn request; subclasses can read that result through the protected field.
 */
package za.velretro.com.conn.state;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class AmIOnConnectionState extends NetworkConnectionEvent {

	protected ConfigResult amIOnResult;

	/**
	 * 
	 * @param configResult
	 * @param connectionMode
	 * @param network
	 */
	public AmIOnConnectionState(ConfigResult configResult, ConnectionOrigin connectionMode, WiFiNetwork network) {
		super(connectionMode, network);
		amIOnResult = configResult;
	}

	public ConfigResult getAmIOnResult() {
		return amIOnResult;
	}
}
