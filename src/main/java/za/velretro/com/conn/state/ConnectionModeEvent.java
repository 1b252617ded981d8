/*
 * State-machine payload carrying a connection's info together with the connection origin recorded
 * before it, passed through the state machine as an event.
 */
package za.velretro.com.conn.state;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.statemachine.StateMachinePayload;

/**
 * This class represents a StateMachine event payload.
 * 
 *
 */
public final class ConnectionModeEvent extends StateMachinePayload {
	
	private ConnectionOrigin lastConnectionMode;
	protected final ConnectionInfo network;
	
	/**
	 * @param network
	 */
	public ConnectionModeEvent(ConnectionInfo network) {
		// Without an explicit previous mode, this constructor records UNINITIALIZED instead of
		// null, so getLastConnectionMode returns a real value for events built this way.
		lastConnectionMode = ConnectionOrigin.UNINITIALIZED;
		this.network = network;
	}
	
	/**
	 * @param lastConnectionMode
	 * @param network
	 */
	public ConnectionModeEvent(ConnectionOrigin lastConnectionMode,
							   ConnectionInfo network) {
		
		this.lastConnectionMode = lastConnectionMode;
		this.network = network;
	}

	/**
	 * @return the lastConnectionMode
	 */
	public final ConnectionOrigin getLastConnectionMode() {
		return lastConnectionMode;
	}
	
	public final ConnectionInfo getNetwork() {
		return network;
	}	
}
