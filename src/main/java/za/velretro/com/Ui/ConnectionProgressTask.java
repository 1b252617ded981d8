/*
 * Runnable posted to the UI thread that forwards one connection progress event to the browser
 * activity reached through its listener.
 */
package za.velretro.com.Ui;

import za.velretro.com.events.OMConnectionProgressEvent;

final class ConnectionProgressTask implements Runnable {
	final BrowserConnectionProgressListener outer;
	final OMConnectionProgressEvent event;
	
	ConnectionProgressTask(BrowserConnectionProgressListener outer, OMConnectionProgressEvent event) {
		super();
		
		this.outer = outer;
		this.event = event;
	}
	
	@Override
	public final void run() {
		BrowserActivity.handleProgressEvent(this.outer.activity, event);
	}
}
