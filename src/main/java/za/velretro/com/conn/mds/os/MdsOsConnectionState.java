package za.velretro.com.conn.mds.os;

import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.state.NetworkConnectionEvent;
import za.velretro.com.state.ConnectionOrigin;

/**
 * Class to be passed as payload event from connection StateMachine to indicate
 * a transition to MDS OS status.
 * 
 */
public final class MdsOsConnectionState extends NetworkConnectionEvent {
	
	/**
	 * Always tags the event with OS_CONN as its origin, for a connection the OS set up on the cell
	 * network.
	 */
	public MdsOsConnectionState(CellNetworkInfo cellNetworkInfo) {
		
		super(ConnectionOrigin.OS_CONN,cellNetworkInfo);
	}
}
