/*
 * Dispatch listener that, for any StateEvent, asks PushRegistrar to register again with the
 * context it stored; the event's contents are not read.
 */
package za.velretro.com.GCM;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.StateEvent;

final class DeviceEventListener extends EventListener{
	
	final PushRegistrar owner;
	
	DeviceEventListener(PushRegistrar owner, Class eventclass) {
		super(eventclass);
		this.owner = owner;
	}

	@Override
	public final void onEvent(Event event){
		onEvent((StateEvent) event);
	}
	
	public final void onEvent(StateEvent event){
		owner.register(owner.context);
	}

}
