package za.velretro.com.osplugin;

import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocationRequestEvent;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.osplugin.location.LocationHelper;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.state.LocationPriority;

/* handles asynchronous location callbacks from the framework */
public final class LocationRequestListener extends EventReceiver {
	/**
	 * generic handler for asynchronous callbacks.
	 * 
	 * @param event
	 *            the asynchronous callback
	 */
	@Override
	public final void onEvent(OMEvent event) {
		// The cast throws ClassCastException for any event that is not an OMLocationRequestEvent.
		onEvent((OMLocationRequestEvent) event);
	}// onEvent

	/**
	 * specific handler for locationrequest event.
	 * 
	 * @param locationRequestEvent
	 *            the asynchronous event
	 */
	public final void onEvent(OMLocationRequestEvent locationRequestEvent) {
		// A null event is ignored and leaves the helper settings unchanged.
		if (locationRequestEvent != null) {		
			long fastestInterval = locationRequestEvent.getFastestInterval();
			long interval = locationRequestEvent.getInterval();
			float displacement = locationRequestEvent.getDisplacement();
			boolean monoUpate =  locationRequestEvent.isMonoUpate();

			LocationHelper locationHelper = ServiceLocator.getLocationHelper();

			// apply the requested settings before registering
			if (displacement > 0) {
				locationHelper.setSmallestDisplacement(displacement);
			}

			locationHelper.setFastestInterval(fastestInterval); 
			locationHelper.setInterval(interval); 
			// The priority is always balanced power, whatever the event asked for.
			locationHelper.setPriority(LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY);
			locationHelper.register(monoUpate);
		}
	}// onEvent
}
