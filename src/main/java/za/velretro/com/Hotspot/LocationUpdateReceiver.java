/*
 * Event-bus receiver that takes the first location event after subscription. It stores the event's
 * coordinates in the detector, unsubscribes itself and reports LOCATION_CHANGED to the detector's
 * handler.
 */
package za.velretro.com.Hotspot;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocationEvent;

final class LocationUpdateReceiver
extends EventReceiver {
final HotspotDetectCurrentLocation detector;

private LocationUpdateReceiver(HotspotDetectCurrentLocation hotspotDetectCurrentLocation) {
	this.detector = hotspotDetectCurrentLocation;
}

/**
 * The byte argument is ignored; it only gives the package access to the private constructor.
 */
LocationUpdateReceiver(HotspotDetectCurrentLocation hotspotDetectCurrentLocation, byte b) {
	this(hotspotDetectCurrentLocation);
}

@Override
public final void onEvent(OMEvent event) {
	// The cast relies on the subscription being for OMLocationEvent only; any other event type
	// would throw ClassCastException.
	onEvent((OMLocationEvent) event);
}

public final void onEvent(OMLocationEvent event) {
	// A null event is ignored and the subscription stays active.
	if (event != null) {
		this.detector.latitude = event.getLat();
		this.detector.longitude = event.getLong();
		this.detector.unRegisterLocationListener();

		AppLogger.info("OM.HotspotDetectCurrentLocation", "Hotspot LocationEventReceiver" +
				" mLat: " +
				this.detector.latitude + ", mLong: " + this.detector.longitude);
		this.detector.handler.sendEmptyMessage(HotspotEvent.LOCATION_CHANGED.ordinal());
	}
}
}
