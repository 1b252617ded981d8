/*
 * Base for the OS broadcast receivers: onReceive only logs a null intent, a missing action or the
 * received action, and subclasses call it before their own handling, then publish results through
 * broadcastEvent.
 */
package za.velretro.com.osplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.IntentProvider;
import za.velretro.com.service.ServiceLocator;

public abstract class BaseEventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			AppLogger.error("OM.OSEventReceiver", "unexpected null intent");
		} else {
			String action = intent.getAction();
			if (action == null) {
				AppLogger.error("OM.OSEventReceiver", "no action in the intent");
			} else {
				AppLogger.debug("OM.OSEventReceiver", "received: ", action);
			}
		}
	}

	/**
	 * broadcasts an event.
	 * 
	 * @param event
	 *            the event to broadcast.
	 */
	protected void broadcastEvent(IntentProvider event) {
		// Delivery goes through the shared event center on the main thread, whichever thread
		// received the intent.
		ServiceLocator.getEventCenter().broadcastOnMainThread(event);
	}

}
