/*
 * Restarts location updates on HotspotLocationFinder whenever a screen event reports the screen
 * turned on; screen-off events are ignored.
 */
package za.velretro.com.Hotspot;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMScreenEvent;

final class ScreenReceiver extends EventReceiver
{
    final HotspotLocationFinder hotspotFinder;

    ScreenReceiver(HotspotLocationFinder hotspotFinder)
    {
        this.hotspotFinder = hotspotFinder;
    }

    @Override
    public final void onEvent(OMEvent event)
    {
        // Relies on being subscribed to OMScreenEvent only; other event types would fail the cast.
        onEvent((OMScreenEvent) event);
    }

    public final void onEvent(OMScreenEvent screenEvent)
    {
        if(screenEvent != null && screenEvent.isScreenOn())
        {
            hotspotFinder.requestLocationUpdates();
        }
    }
}
