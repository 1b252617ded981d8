/*
 * Copies the coordinates from each non-null location event into ProvisionManager's latitude and
 * longitude fields and logs them. Null events are ignored. The generic bus entry point casts to
 * OMLocationEvent before delegating.
 */
package za.velretro.com.Update;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocationEvent;

final class LocationReceiver extends EventReceiver {
    final ProvisionManager owner;

    private LocationReceiver(ProvisionManager owner2) {
        this.owner = owner2;
    }

    /**
     * The unused byte parameter only separates this constructor from the private one.
     */
    LocationReceiver(ProvisionManager owner2, byte b) {
        this(owner2);
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMLocationEvent) event);
    }

    public final void onEvent(OMLocationEvent locationEvent) {
        if (locationEvent != null) {
            this.owner.latitude = locationEvent.getLat();
            this.owner.longitude = locationEvent.getLong();
            AppLogger.info("OM.ProvisionManager", "LocationEventReceiver mLatitude = " + this.owner.latitude + ", mLongitude = " + this.owner.longitude);
        }
    }
}
