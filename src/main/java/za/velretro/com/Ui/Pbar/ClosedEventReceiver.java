/*
 * Handles the bus event that closes the progress display. When the event's flag is true, it
 * unsubscribes both of the owner's listeners and clears the shared singleton. With either flag, it
 * clears the owner's updating flag, which makes the progress thread set progress to 100 and leave
 * its loop.
 */
package za.velretro.com.Ui.Pbar;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;

	final class ClosedEventReceiver extends EventReceiver {
	
		final ConnectionProgress owner;
	
		ClosedEventReceiver(ConnectionProgress instance){
			owner = instance; 
		}
	
		public final void onEvent(OMConProgressClosedEvent event) {
			AppLogger.d("OM.ConnectionProgreseCalculator", "recieved OMConProgreseClosedEvent");
			//end all updates.
			
			if(event.getProgreseClosedState()){
				EventCenter eventbus = EventCenter.getInstance();
				eventbus.unsubscribe(owner.connectionListener);
				eventbus.unsubscribe(owner.closedListener);
				AppLogger.d("OM.ConnectionProgreseCalculator", "unsubscribed from events");
				// Clearing the static instance makes the next getInstance call build a fresh
				// object with its own new listeners.
				ConnectionProgress.instance=null;
			}
			owner.updating =false;
			return;
		}

		@Override
		public final void onEvent(OMEvent event) {
			// The bus delivers the base type, so the cast throws ClassCastException for any other
			// event; ConnectionProgress.init subscribes this receiver only for
			// OMConProgressClosedEvent.
			onEvent((OMConProgressClosedEvent) event);
		}
	}
