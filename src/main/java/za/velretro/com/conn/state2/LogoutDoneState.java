/*
 * Handles a finished logout. It broadcasts LOGOUT_COMPLETED for the payload's network and then
 * posts a WifiDisconnectingEvent with the same origin, network and shared accumulator.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.conn.events.WifiDisconnectingEvent;
import za.velretro.com.conn.state.NetworkConnectionEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.Util.AppLogger;

public final class LogoutDoneState extends BaseConnectionState {

	public LogoutDoneState(final StateMachine machine) {
		super("LogoutDoneState", machine);
		
	}
	
	
	@Override
	public void onEnter() {
		
		super.onEnter();
		
		NetworkConnectionEvent payload = (NetworkConnectionEvent)super.getPayload();
		// With a null payload nothing is broadcast and no disconnecting event is posted.
		if(payload == null) {
			AppLogger.e(logTag, "received null ConnectivityPayload during LogoutDoneState");
		}else {
			WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
			this.broadcastConnectionEvent(ConnectionState.LOGOUT_COMPLETED, network);
			this.processLogoutDone(payload); 
		}//else 
		
	}//onEnter
	
	
	protected void processLogoutDone(NetworkConnectionEvent payload) {
		
		final WiFiNetwork network = (WiFiNetwork) payload.getNetwork(); 
		final ConnectionOrigin origin = payload.getConnectionMode(); 

		// The disconnect follows the logout, using the origin the connection was made with.
		WifiDisconnectingEvent event = new WifiDisconnectingEvent(origin, network); 
		
		event.setAccumulator(this.accumulator);
		super.postEvent(event);
		
	}//processLogoutDone
	
	

}//class LogoutDoneState
