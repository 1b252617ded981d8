package za.velretro.com.conn.state2;

import za.velretro.com.conn.state.AmIOnSession;
import za.velretro.com.conn.state.ConfigResult;

/**
 * LoginRunnable is used by {@link OneShotReceiver} for calling the login method of 
 * {@link LoggingInState}.
 */
final class LoginRunnable implements Runnable {

	final OneShotReceiver receiver; 
	
	/**
	 * Reaches the login state and network through the receiver instead of copying them.
	 */
	LoginRunnable(OneShotReceiver receiver) {
		this.receiver = receiver; 
	}
	
	@Override
	public void run() {
		
		// The login state's payload must be an AmIOnSession; it is read when the runnable runs,
		// not when the broadcast arrives.
		AmIOnSession session = (AmIOnSession)this.receiver.loginState.getPayload(); 
		ConfigResult configResult = session.getAmIOnResult();
		
		this.receiver.loginState.login( configResult.getHttpResponse(),
								   configResult.getConfigResponse(), 
								   session.getConnectionMode(),
								   this.receiver.network.getCurrentAuthRecord(),
								   session.getCredentials().getPassword()
								 );
		
	}//run
	

	
}//class LoginRunnable
