package za.velretro.com.conn.state2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * OneShotReceiver handles a single broadcast: it unsubscribes itself
 * from the EventCenter and then runs the login of the {@link LoggingInState}.
 *
 */
final class OneShotReceiver extends BroadcastReceiver {

	final LoggingInState loginState;
	final WiFiNetwork network; 
	
	/**
	 * Keeps the network so the login uses that network's current auth record.
	 */
	OneShotReceiver(final LoggingInState loginState, WiFiNetwork network) {
		this.loginState = loginState; 
		this.network = network; 
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//receive only once
		EventCenter.getInstance().unsubscribe(this);
		
		
		//do the login
		this.loginState.execute(new LoginRunnable(this)); 
		
	}//onReceive 

	
}//OneShotReceiver
