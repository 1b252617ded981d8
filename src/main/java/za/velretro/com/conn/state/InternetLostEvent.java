package za.velretro.com.conn.state;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.state.ConnectionOrigin;

/**
 * Event handled by the state machine with respect to loss of Internet connectivity.
 *
 */
public final class InternetLostEvent extends NetworkConnectionEvent {

	private boolean connectivityLost = false;


	/**
	 *
	 * @param origin
	 * @param network
	 */
	public InternetLostEvent(ConnectionOrigin origin, ConnectionInfo network) {

		// This constructor leaves connectivityLost false.
		super(origin,network);

	}

	/**
	 *
	 * @param hasLost
	 * @param origin
	 * @param network
	 */
	public InternetLostEvent(boolean hasLost, ConnectionOrigin origin, ConnectionInfo network) {

		super(origin,network);
		connectivityLost = hasLost;
	}

	/**
	 * @return true if the internet connection was lost; otherwise false.
	 */
	public final boolean internetConnectivityLost() {
		return connectivityLost;
	}
}
