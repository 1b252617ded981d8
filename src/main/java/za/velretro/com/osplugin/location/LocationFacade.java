/*
 * Static entry points: the last known location through the LocationHelper that ServiceLocator
 * supplies, and whether the GPS or network provider is enabled.
 */
package za.velretro.com.osplugin.location;

import android.location.Location;
import android.location.LocationManager;

import za.velretro.com.osplugin.Initializer;
import za.velretro.com.service.ServiceLocator;

public final class LocationFacade {

    /**
     * Fetched lazily from Initializer. If Initializer returns null, this stays null and is fetched
     * again on the next call.
     */
    static LocationManager locationManager;

    public static Location getLastLocation() {
        final LocationHelper location = ServiceLocator.getLocationHelper();
        return location.getLastLocation();
    }

    /**
     * Returns {@code true} if at least one location provider was enabled.
     */
    public static boolean isAnyProviderEnabled() {
        if (locationManager == null) {
            locationManager = Initializer.getInstance().getLocationManagerInstance();
        }
        // A missing manager counts as GPS disabled.
        boolean gpsDisabled = locationManager == null
                || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The network provider is only checked when GPS is off. With no manager the result is
        // false.
        if (gpsDisabled) {
            if (locationManager == null) {
                locationManager = Initializer.getInstance().getLocationManagerInstance();
            }
            boolean networkDisabled = locationManager == null
                    || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return !networkDisabled;
        }
        return true;
    }
}
