/*
 * Event wrapping a Google Play services ConnectionResult; no getter is provided for it.
 */
package za.velretro.com.events;

import com.google.android.gms.common.ConnectionResult;

public class OMLocationConnFailedEvent extends OMEvent {
	
	@SuppressWarnings("unused")
	private ConnectionResult connectionResult;
	
	public OMLocationConnFailedEvent(ConnectionResult result) {
		connectionResult = result;
	}

}
