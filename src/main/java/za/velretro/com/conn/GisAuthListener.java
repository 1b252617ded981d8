/*
 * Forwards authenticator events from the event bus to the connection manager, passing on only
 * those whose notification is a GisAuthNotification and dropping the rest.
 */
package za.velretro.com.conn;

import za.velretro.com.auth.AuthNotification;
import za.velretro.com.auth.gis.GisAuthNotification;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMAuthenticatorEvent;

final class GisAuthListener extends EventReceiver<OMAuthenticatorEvent> {

	final ConnectionManager listener;

	private GisAuthListener(ConnectionManager listener) {
		this.listener = listener;
	}

	/**
	 * Entry point used by the connection manager; the byte argument is ignored.
	 */
	GisAuthListener(ConnectionManager listener, byte marker) {
		this(listener);
	}

	@Override
	public final void onEvent(OMAuthenticatorEvent auth) {
		AuthNotification authNotification = auth.getAuthNotification();
		// A notification of any other type, or a null one, fails instanceof and never reaches the
		// manager.
		if (authNotification instanceof GisAuthNotification) {
			listener.onAuthNotification(authNotification);
		}
	}
}
