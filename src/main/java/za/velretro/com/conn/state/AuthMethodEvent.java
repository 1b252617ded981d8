package za.velretro.com.conn.state;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;

/**
 * Event emitted by the state machine once a successful Hotspot provider was identified.
 * 
 * 
 */
public final class AuthMethodEvent extends NetworkConnectionEvent {

	/**
	 * The hotspot provider that was identified for authenticating on this network.
	 */
	protected final HotspotProvider authenticationMethod;

	/**
	 * @param authMethod
	 * @param connectionMode
	 * @param network
	 */
	public AuthMethodEvent(HotspotProvider authMethod, ConnectionOrigin connectionMode,WiFiNetwork network) {

		super(connectionMode,network);
		authenticationMethod = authMethod;
	}

	/**
	 * @return the authenticationMethod
	 */
	public final HotspotProvider getAuthenticationMethod() {

		return authenticationMethod;
	}
}
