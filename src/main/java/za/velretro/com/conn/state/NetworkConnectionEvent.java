/*
 * Base payload for connection state-machine events, holding the connection origin and the
 * connection info they concern. Both fields are final and set once, though subclasses may override
 * the getters, as AmIOnSession does to report a mode it can change.
 */
package za.velretro.com.conn.state;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.statemachine.StateMachinePayload;

public class NetworkConnectionEvent extends StateMachinePayload {

	protected final ConnectionOrigin connectionMode;
	protected final ConnectionInfo network;
	
	/**
	 * @param connectionMode
	 * @param network
	 */
	public NetworkConnectionEvent(ConnectionOrigin connectionMode, ConnectionInfo network) {
		
		this.network = network;
		this.connectionMode = connectionMode;
	}
	
	/**
	 * @return the connectionMode
	 */
	public ConnectionOrigin getConnectionMode() {
	
		return connectionMode;
	}
	
	/**
	 * @return the network
	 */
	public ConnectionInfo getNetwork() {
	
		return network;
	}

}
