/*
 * Handles the loss of the cellular link. It broadcasts DISCONNECTED with the payload's cell
 * network details, which are null when there is no payload. It then posts a DisconnectDoneEvent
 * carrying the same details.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.conn.events.DisconnectDoneEvent;
import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.mds.os.MdsOsConnectionState;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.statemachine.StateMachine;

/**
 * MDSDisconnectedState state reached after getting disconnected from 
 * the cellular (MDS) network.
 *
 */

public final class MdsDisconnectedState extends BaseConnectionState {

	public MdsDisconnectedState( final StateMachine machine) {
		super("MdsDisconnectedState", machine);
	
	}

	
	@Override
	public void onEnter() {
		
		super.onEnter();
		
		MdsOsConnectionState payload = (MdsOsConnectionState)getPayload();
		CellNetworkInfo cellInfo = null; 
		
		if (payload != null ){
			cellInfo = (CellNetworkInfo)payload.getNetwork();
		}
		
		
		this.broadcastConnectionEvent(ConnectionState.DISCONNECTED,cellInfo);
		// The event is posted even when cellInfo is null, and no accumulator is attached to it.
		DisconnectDoneEvent event = new DisconnectDoneEvent(cellInfo);
		super.postEvent(event);

	}
	
	
	
}//MDSDisconnectedState
