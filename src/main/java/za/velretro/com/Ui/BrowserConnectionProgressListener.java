/*
 * Receives connection progress events from the event bus and hands each one to the browser
 * activity on the UI thread, wrapped in a ConnectionProgressTask.
 */
package za.velretro.com.Ui;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;

final class BrowserConnectionProgressListener extends EventReceiver {
	final BrowserActivity activity;
	
	private BrowserConnectionProgressListener(BrowserActivity owner) {
		super();
		
		activity = owner;
	}
	
	/**
	 * The byte argument is ignored; it only selects this constructor over the private one.
	 */
	BrowserConnectionProgressListener(BrowserActivity owner, byte ignored) {
		this(owner);
	}
	
	public final void onEvent(OMConnectionProgressEvent event) {
		// Posting keeps the activity's handling on the UI thread, whichever thread delivered the
		// event.
		this.activity.runOnUiThread(new ConnectionProgressTask(this, event));
	}

	@Override
	public final void onEvent(OMEvent ev) {
		this.onEvent((OMConnectionProgressEvent) ev);
	}
}
