/*
 * Runs the logout step of a hotspot session. On entry the state reads the AuthMethodEvent payload,
 * broadcasts LOGGING_OUT and asks the authenticator for the payload's provider to log off. The
 * result comes back later through the notification callbacks. The GIS and Devicescape handlers log
 * the response code and then always post a LogoutCompleteEvent. The accumulator is handed to the
 * authenticator and to the completion event, so both add to the same record.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.fhis.FHISAuthNotification;
import za.velretro.com.auth.gis.CaptchaNotification;
import za.velretro.com.auth.gis.DSAuthNotification;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.config.LogOffUrlStore;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.conn.events.LogoutCompleteEvent;
import za.velretro.com.conn.state.AuthMethodEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.statemachine.StateMachine;

public final class LoggingOutState extends AuthenticatingState {

	
	public LoggingOutState(final StateMachine machine) {
		super("LoggingOutState",machine);
	}

	/*
	 * calls the Authenticator for the requested authentication method and performs the log off.
	 * For GIS, GC and CG the log off url stored for the network's ssid is used.
	 */
	protected void doLogout(final HotspotProvider method, final WiFiNetwork network) {
		
		// The authenticator is chosen by provider and gets this state's accumulator before any
		// logoff call, so the logoff data lands in the same accumulator as the events this state
		// posts.
		AuthService authenticator = AuthenticatorFactory.getAuthenticator(method);
		authenticator.setAccumulator(this.accumulator);
		
		switch( method){
		case GIS:
		case CG:
		case GC:
			final LogOffUrlStore inst = new LogOffUrlStore(); 
			// The store is created and loaded from the context on every call, and the log off URL
			// is then looked up by the network's ssid.
			inst.load(this.context); 
			authenticator.logoff(inst.getLogOffUrl(network.ssid));
			AppLogger.i(this.logTag, String.format("initiated logout for method: %s", method));
			break; 
			
		case DeviceScape:
			// The DeviceScape logoff is called without a URL.
			authenticator.logoff(null);
			AppLogger.i(this.logTag, "initiated logout for method: DeviceScape");
			break;
		default:
			// Any other provider is only logged, and no logoff is sent to the authenticator.
			AppLogger.e(this.logTag, String.format("invalid logout call for method: %s",method));
			break; 

		}
		
	}//doLogout

	
	protected void processLogout(final AuthMethodEvent payload) {
		
		doLogout(payload.getAuthenticationMethod(), (WiFiNetwork) payload.getNetwork());
		
	}//processLogout
	
	
	protected void sendLogoutCompleteEvent() {
		
		AuthMethodEvent payload = (AuthMethodEvent)super.getPayload(); 
		// The network comes from the active network that NetworkService reports, not from the
		// payload, while the connection mode still comes from the payload.
		WiFiNetwork network = NetworkService.getInstance().getActiveNetwork(); 
		ConnectionOrigin connectionMode = payload.getConnectionMode();
		
		LogoutCompleteEvent event = new LogoutCompleteEvent(connectionMode, network); 
		event.setAccumulator(this.accumulator);
		
		super.postEvent(event);
		
	}//sendLogoutCompleteEvent
	
	

	@Override
	protected void onFHISAuthNotification(FHISAuthNotification n) {
		
	}

	
	@Override
	protected void onGisAuthNotification(GisAuthNotification n) {
		// A null notification is logged but still ends in the logout complete event below.
		if ( n == null ) {
			AppLogger.e(logTag, "received null gis auth result during logff");
		}else {
			int responseCode = n.getResponseCode(); 
			// Only code 150 is logged as success, but every code, and null, reaches
			// sendLogoutCompleteEvent.
			if ( responseCode == 150 ) {
				AppLogger.i(logTag, "GIS logoff success"); 
			}else {
				String temp = "Sending logout succes for unhandled GIS response code= %d"; 
				AppLogger.i(logTag, String.format(temp,responseCode));
			}
		}
		this.sendLogoutCompleteEvent(); 
	}//onGisAuthNotification 
	
	

	@Override
	protected void onCaptchaNotification(CaptchaNotification n) {
		//do nothing
	}// onCaptchaNotification

	
	@Override
	protected void onDSAuthNotification(DSAuthNotification n) {
		
		if ( n == null ) {
			AppLogger.e(logTag, "received null Devicescape auth result during logff");
		}else {
			int responseCode = n.getResponseCode(); 
			// Code 20 is logged as success, and any other code still leads to the completion
			// event.
			if ( responseCode == 20 ) {
				AppLogger.i(logTag, "Devicescape logof success"); 
			}else {
				String temp = "Sending logout succes for unhandled Devicescape response code= %d"; 
				AppLogger.i(logTag, String.format(temp,responseCode));
			}
		}
		this.sendLogoutCompleteEvent();
	}//onDSAuthNotification
	
	

	
	@Override
	public void onEnter() {
		
		super.onEnter();
		
		AuthMethodEvent payload = (AuthMethodEvent)super.getPayload();
		
		// With no payload nothing is broadcast and no logoff starts, so no completion event
		// follows from this entry.
		if(payload == null){
			AppLogger.e(logTag, "received null LoginResultPayload");
		}else {
			WiFiNetwork network = (WiFiNetwork) payload.getNetwork();
			// LOGGING_OUT is broadcast before the logoff request is sent.
			this.broadcastConnectionEvent(ConnectionState.LOGGING_OUT, network); 
			this.processLogout(payload);			
		}//else 

	}//onEnter
	
	
	
}//class LoggingOutState
