/*
 * Handles a successful login. It reads the LoginResultEvent payload and broadcasts the login
 * result code with the network. It then turns the payload's result, origin, provider and network
 * into a WifiConnectedEvent tagged with the LOGIN_SUCCESS captive stage, which shares this state's
 * accumulator.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.conn.events.WifiConnectedEvent;
import za.velretro.com.conn.state.LoginResultEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.CaptiveStage;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.Util.AppLogger;

/**
 * On a successful login broadcasts LOGIN_SUCCESS and posts a
 * {@link WifiConnectedEvent} for the network.
 *
 */
public final class LoginSuccessState extends BaseConnectionState {

	public LoginSuccessState(final StateMachine machine) {
		super("LoginSuccessState",machine);
	}

	@Override
	public void onEnter(){
		
		super.onEnter();
		final LoginResultEvent payload = (LoginResultEvent)super.getPayload();
		
		// A null payload is only logged, and neither the broadcast nor the WifiConnectedEvent
		// happens.
		if ( payload == null){
			AppLogger.e(logTag, "received null payload instance during login success");
			
		}else{
			
			WiFiNetwork network = (WiFiNetwork)payload.getNetwork();
			int result = payload.getLoginResult(); 
			
			this.broadcastConnectionEvent(ConnectionState.LOGIN_SUCCESS, network, result);
			this.processSuccessResult(payload);
		}
		
	}//onEnter

	
	/**
	 * Reads the fields again from the same payload that onEnter checked, so it needs a non-null
	 * LoginResultEvent.
	 */
	protected void processSuccessResult(LoginResultEvent payload) {
		
		final WiFiNetwork network = (WiFiNetwork)payload.getNetwork(); 
		final int result = payload.getLoginResult();
		final ConnectionOrigin origin = payload.getConnectionMode(); 
		
		HotspotProvider provider = payload.getAuthMethod();
		
		final WifiConnectedEvent event = new WifiConnectedEvent(result,origin,provider,
																network, CaptiveStage.LOGIN_SUCCESS); 
		event.setAccumulator(this.accumulator);
		
		super.postEvent(event);
		
	}//processSuccessResult

}//class LoginSuccessState
