/*
 * Dispatch listener that, for any ScanEvent, asks PushRegistrar to register again with its stored
 * context; the event's contents are not read.
 */
package za.velretro.com.GCM;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.ScanEvent;

final class NetworkEventListener extends EventListener {
	final PushRegistrar owner;
	
	NetworkEventListener(PushRegistrar owner, Class eventclass) {
		super(eventclass);
		this.owner = owner;
	}

	@Override
	public final void onEvent(Event event){
		onEvent((ScanEvent) event);
	}

	public final void onEvent(ScanEvent event){
		owner.register(owner.context);
	}

}
