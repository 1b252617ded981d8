/*
 * Gets location from LocationManager directly for use when Play services is unavailable. Updates
 * are registered on both the network and GPS providers with this one listener, so fixes from
 * either reach onLocationChanged. A fix is handled the same way as in the Play services service.
 * There is no connection step, and priority and fastestInterval are not used.
 */
package za.velretro.com.osplugin.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorRegistry;
import za.velretro.com.accumulator.LeafAccumulator;

final class LegacyLocationService extends BaseLocationService implements LocationListener {

	public LegacyLocationService(Context ctx) {
		super(ctx);
	}
	
	/**
	 * No power or accuracy requirement. Only enabled providers are considered, and the result is
	 * null when none is enabled.
	 */
	public final String getBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		criteria.setAccuracy(Criteria.NO_REQUIREMENT);
		String provider = locationManager.getBestProvider(criteria, true);
		
		AppLogger.i("OM.LegacyLocationService", "getBestProvider() = " + provider);
		
		return provider;
	}

	@Override
	public final Location getLastLocation() {
		String provider = getBestProvider();
		Location location = null;
		if (provider != null) {
			try
			{
				// Returns that provider's cached fix, which can be old or null.
				location = locationManager.getLastKnownLocation(provider);
			}
			catch (Exception e)
			{
				AppLogger.i("OM.LegacyLocationService", "getLastLocation " + e.getMessage());
			}
		}
			
		return location;
	}

	@Override
	public final void onLocationChanged(Location location) {
		locationRetrievalTime = System.currentTimeMillis();

		getLat(location);
		getLong(location);
		getProvider(location);

		Accumulator accumulator = new Accumulator("locationInfo");
		accumulator.addLeafAccumulator(new LeafAccumulator("latitude", latitude));
		accumulator.addLeafAccumulator(new LeafAccumulator("longitude", longitude));
		accumulator.addLeafAccumulator(new LeafAccumulator("locationSource", provider));

		AccumulatorRegistry.getInstance().replaceAccumulator("locationInfo", accumulator);

		OMLocationEvent evt = new OMLocationEvent(latitude, longitude, provider, locationRetrievalTime);
		EventCenter.getInstance().broadcast(evt);

		AppLogger.i("OM.LegacyLocationService", "onLocationChanged, Latitude:", latitude, ", Longitude: ",
				longitude, ", mProvider: ", provider);

		// Removing updates drops both provider registrations, because they share this listener.
		if (updateType != UpdateType.ALWAYS)
		{
			unregisterUpdates();
		}

	}

	@Override
	public final void registerUpdates(boolean once) {
	    if(updateType != UpdateType.ALWAYS)
	    {
	        setUpdateType(once);
	    }

		try {
			AppLogger.i("OM.LegacyLocationService", "registerUpdates.");
			// interval is the minimum time in ms and smallestDisplacement the minimum distance in
			// metres; 0 disables the distance filter.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 
					smallestDisplacement, this);
		} 
		catch (Exception ex) {
			// A failure on the network provider leaves the GPS registration below to go on.
			ex.printStackTrace();
		}
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 
					smallestDisplacement, this);

		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void unregisterUpdates() {
		// Removes every registration of this listener, covering both network and GPS.
		locationManager.removeUpdates(this);
		AppLogger.i("OM.LegacyLocationService", "removeUpdates.");
	}

	/**
	 * Provider state changes are ignored; only fixes matter here.
	 */
	@Override
	public final void onProviderDisabled(String provider) {}

	@Override
	public final void onProviderEnabled(String provider) {}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
