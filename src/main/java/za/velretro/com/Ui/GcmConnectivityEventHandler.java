/*
 * Forwards connectivity events from the event bus to GcmActivity, dropping null events.
 */
package za.velretro.com.Ui;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;

final class GcmConnectivityEventHandler extends EventReceiver {

	final GcmActivity activity;

	private GcmConnectivityEventHandler(GcmActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	GcmConnectivityEventHandler(GcmActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void onEvent(OMEvent event) {
		// Any OMEvent that is not an OMConnectivityEvent would throw ClassCastException at this
		// cast.
		onEvent((OMConnectivityEvent) event);
	}
	
	public final void onEvent(OMConnectivityEvent event) {
		if (event != null) {
			activity.handleConnectivityEvent(event);
		}
	}
}
