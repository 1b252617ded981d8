/*
 * Receives location events and copies their latitude and longitude into the owning
 * IpassNwListStore's fields, logging the new pair.
 */
package za.velretro.com.config;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.Util.AppLogger;

final class IpassLocationListener extends EventReceiver {

    final IpassNwListStore owner;

    /**
     * IpassLocationListener
     * @param my store receiving the location
     */
    IpassLocationListener(IpassNwListStore my) {
        owner = my;
    }

    @Override
    public void onEvent(OMEvent e) {
        // The cast relies on the store subscribing this listener only for OMLocationEvent.
        onEvent((OMLocationEvent)e);
    }

    /*
     * Location Callback
     */
    public void onEvent(OMLocationEvent omLocationEvt) {
        // A null event leaves the stored coordinates unchanged.
        if(omLocationEvt != null) {
            owner.latitude = omLocationEvt.getLat();
            owner.longitude = omLocationEvt.getLong();
            AppLogger.i(IpassNwListStore.TAG, "LocationEventReceiver mLat: " + owner.latitude
                    + ", mLong: " + owner.longitude);
        }
    }
}
