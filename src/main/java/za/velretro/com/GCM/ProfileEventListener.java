/*
 * Dispatch listener that, for any GenericEvent, asks PushRegistrar to register again with its
 * stored context; the event's contents are not read.
 */
package za.velretro.com.GCM;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.GenericEvent;

final class ProfileEventListener extends EventListener {
	
	final PushRegistrar owner;

	ProfileEventListener(PushRegistrar owner, Class eventclass) {
		super(eventclass);
		this.owner = owner;
	}
	
	public final void onEvent(GenericEvent event){
		owner.register(owner.context);
	}

	@Override
	public final void onEvent(Event event){
		onEvent((GenericEvent) event);
	}
	

}
