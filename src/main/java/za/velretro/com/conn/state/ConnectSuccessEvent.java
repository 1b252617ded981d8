package za.velretro.com.conn.state;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.CaptiveStage;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;

/**
 * Event emitted by the state machine when the connection procedure is successfully concluded.
 * 
 * 
 */
public final class ConnectSuccessEvent extends NetworkConnectionEvent {

	/**
	 * Stored as given; the code here gives its values no fixed meaning.
	 */
	protected final int connectionStatusCode;

	/**
	 * Kept but never returned by a getter in this class.
	 */
	protected final HotspotProvider authMethod;

	protected final CaptiveStage connectSuccessReason;

	/**
	 * @param connectionStatusCode
	 * @param connectionMode
	 * @param authMethod
	 * @param network
	 * @param connectSuccessReason
	 */
	public ConnectSuccessEvent(int connectionStatusCode,
							   ConnectionOrigin connectionMode, HotspotProvider authMethod,
							   WiFiNetwork network, CaptiveStage connectSuccessReason) {

		super(connectionMode,network);

		this.connectionStatusCode = connectionStatusCode;
		this.authMethod = authMethod;
		this.connectSuccessReason = connectSuccessReason;
	}

	/**
	 * @return the connectSuccessReason
	 */
	public final CaptiveStage getConnectSuccessReason() {

		return connectSuccessReason;
	}

	/**
	 * @return the connectionStatusCode
	 */
	public final int getConnectionStatusCode() {

		return connectionStatusCode;
	}
}
