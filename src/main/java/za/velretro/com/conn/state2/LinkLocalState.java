package za.velretro.com.conn.state2;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.payload.WifiPayload;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.statemachine.StateMachine;

/**
 * 
 * LinkLocalState broadcasts the LINK_LOCAL connection event
 * for the Wi-Fi network carried by the payload.
 *  
 * 
 */
public final class LinkLocalState extends BaseConnectionState{

	
	
	public LinkLocalState(final StateMachine machine) {
		super("LinkLocalState", machine);
	
	}//ctr

	
	@Override
	public void onEnter() {
		super.onEnter();
		
		// The cast assumes the state is only entered with a WifiPayload; a null payload fails at
		// the getWifiNetwork call.
		WifiPayload payload = (WifiPayload)this.getPayload();
		WiFiNetwork network= payload.getWifiNetwork();
		
		this.broadcastConnectionEvent(ConnectionState.LINK_LOCAL, network);
	}//onEnter
	
	
	
}//class LinkLocalState
