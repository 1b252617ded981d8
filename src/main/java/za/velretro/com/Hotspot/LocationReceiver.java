/*
 * Turns each location event into a fresh Location stored on HotspotLocationFinder, then asks the
 * finder to check for hotspots near it.
 */
package za.velretro.com.Hotspot;

import android.location.Location;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocationEvent;

final class LocationReceiver extends EventReceiver
{
    final HotspotLocationFinder hotspotFinder;

    LocationReceiver(HotspotLocationFinder hotspotFinder)
    {
        this.hotspotFinder = hotspotFinder;
    }

    @Override
    public final void onEvent(OMEvent event)
    {
        // The cast assumes this receiver is only subscribed to OMLocationEvent; another event type
        // would throw ClassCastException.
        onEvent((OMLocationEvent) event);
    }

    public final void onEvent(OMLocationEvent locationEvent)
    {
        if(locationEvent != null)
        {
            AppLogger.info("OM.HotspotLocationFinder", "LocationEventReceiver mLatitude = "
                    + locationEvent.getLat() + ", mLongitude = " + locationEvent.getLong());

            hotspotFinder.currentLocation = new Location(locationEvent.getProvider());
            // Latitude and longitude arrive as strings. A non-numeric value makes parseDouble
            // throw NumberFormatException after currentLocation has already been replaced, and the
            // range check is then skipped.
            hotspotFinder.currentLocation.setLatitude(Double.parseDouble(locationEvent.getLat()));
            hotspotFinder.currentLocation.setLongitude(Double.parseDouble(locationEvent.getLong()));

            // Check hotspots within the vicinity of current location
            hotspotFinder.checkHotspotsInRange();
        }
    }
}
