/*
 * Copies each field of a bus connection event into a ConnectionProgressEvent and posts it to
 * NetworkService's thread. There, the active or MDS network is updated and the progress is
 * rebroadcast on the main thread.
 */
package za.velretro.com.netassess;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.events.OMEvent;

final class ConnectionEventListener extends EventReceiver {
	final NetworkService service;

	ConnectionEventListener(NetworkService service) {
		this.service = service;
	}

	public final void onEvent(OMConnectionEvent event) {
		// There is no null guard here, so event must be non-null.
		ConnectionProgressEvent evt = new ConnectionProgressEvent(service, event.getStatus(),
				event.getNetwork(), event.getConnectionMode(), event.getStatusCode(),
				event.getAccumulator(), event.getExtras());
		service.postEvent(evt);
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMConnectionEvent) event);
	}
}
