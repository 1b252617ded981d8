/*
 * Bus event carrying one flag: true tears down the progress subscriptions, and either value stops
 * further updates.
 */
package za.velretro.com.Ui.Pbar;

import za.velretro.com.events.OMEvent;

public class OMConProgressClosedEvent extends OMEvent {

	boolean progressClosed;

	public OMConProgressClosedEvent(boolean flag) {
		progressClosed = flag;
	}
	
	public boolean getProgreseClosedState(){
		return progressClosed;
	}
	
}
