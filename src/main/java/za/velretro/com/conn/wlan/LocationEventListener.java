/*
 * Keeps the owning FalsePositiveHandler's latitude and longitude set to the latest location event,
 * so later inserts and analytics use that fix.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.Util.AppLogger;

final class LocationEventListener extends EventReceiver {
    final FalsePositiveHandler owner;

    @Override
    public final void onEvent(OMEvent event) {
        // Any event that is not an OMLocationEvent makes this cast throw ClassCastException.
        onEvent((OMLocationEvent) event);
    }

    public final void onEvent(OMLocationEvent info) {
        if (info != null) {
            // If either value from the event is null, later inserts fall back to unlocatedValue.
            owner.latitude = info.getLat();
            owner.longitude = info.getLong();
            AppLogger.i("OM.FalsePositiveHandler", "LocationEventReceiver mLat: " + owner.latitude+", mLong: " + owner.longitude);
        }
    }

    private LocationEventListener(final FalsePositiveHandler falsePositiveHandler) {
        super();
        owner = falsePositiveHandler;
    }

    LocationEventListener(final FalsePositiveHandler falsePositiveHandler, final byte b) {
        this(falsePositiveHandler);
    }
}
