/*
 * Copies the latitude, longitude and provider from each location event into fields of the owning
 * SQMConnectionHelper, which stamps them on wifi start records. The generic onEvent casts to
 * OMLocationEvent, so it relies on being subscribed only to that type. A null event keeps the
 * previous values.
 */
package za.velretro.com.sqm;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocationEvent;

final class LocationEventReceiver extends EventReceiver
{
    final SQMConnectionHelper helper;

    LocationEventReceiver(final SQMConnectionHelper helper)
    {
        this.helper = helper;
    }
    
    @Override
    public final void onEvent(final OMEvent ev)
    {
        onEvent((OMLocationEvent) ev);
    }

    public final void onEvent(final OMLocationEvent event)
    {
        if (null != event) {
            final String myLatitude = event.getLat();
            final String myLongitude = event.getLong();
            final String provider = event.getProvider();

            if (null != provider
                    && provider.equalsIgnoreCase("GPS"))
                helper.locationSource = "GPS";
            else
                helper.locationSource = "Other";

            // Stored as "lat,long", for example "-33.9,18.4". A null coordinate becomes the text
            // "null" through string concatenation.
            helper.latLong = myLatitude + "," + myLongitude;
            AppLogger.i("OM.SQMConnectionHelper",
                    "LocationEventReceiver mSource: "
                            + helper.locationSource + ", mLatLong: "
                            + helper.latLong);
        }
    }
}
