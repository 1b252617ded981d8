/*
 * Keeps the request settings and the latest fix that the Play services and legacy location
 * services share, and the subclasses pass these to their own platform APIs. The setters turn zero
 * or negative input into a default. When a fix arrives, a subclass fills latitude, longitude and
 * provider through getLat, getLong and getProvider and stamps locationRetrievalTime, which
 * LocationHelper reads to decide whether a fix is still fresh.
 */
package za.velretro.com.osplugin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationRequest;

abstract class BaseLocationService
{	
	/**
	 * Defaults are 60000 ms for the fastest interval and 1800000 ms for the interval, both in
	 * milliseconds.
	 */
	private final int defaultFastestInterval = 1 * 60 * 1000;
	private final int defaultInterval = 30 * 60 * 1000;
	private final int defaultDisplacement = 100;
	
	protected long fastestInterval = defaultFastestInterval;
	protected long interval = defaultInterval;
	/**
	 * Starts at 0 rather than the default, so no displacement filter applies until
	 * setSmallDisplacement is called.
	 */
	protected float smallestDisplacement = 0;
	protected int priority =  LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
	/**
	 * Stays 0 until the first fix, so LocationHelper always treats that case as elapsed.
	 */
	protected long locationRetrievalTime = 0;
	
	protected String latitude;
	protected String longitude;
	protected String provider;
	
	protected UpdateType updateType = UpdateType.NONE;
	
	protected LocationManager locationManager;
	
	public BaseLocationService(Context ctx)
	{
		locationManager = (LocationManager) ctx.getSystemService(android.content.Context.LOCATION_SERVICE);
	}
	
	/**
	 * Does nothing here. Only GooglePlayLocationService overrides it with a real connection; the
	 * legacy service never needs one.
	 */
	protected void connect() {}
	
	protected boolean isConnected()
	{
		return false;
	}
	
	public void setFastestInterval(long milliSecs)
	{
		// Zero or negative falls back to the one-minute default.
		if(milliSecs <= 0){
	  		  fastestInterval = defaultFastestInterval;
	  	  }else{
	  		fastestInterval = milliSecs;
	  	  }
	}
	  
	public void setInterval(long milliSecs)
	{
		if(milliSecs <= 0){
	  		 interval = defaultInterval;
	  	  }else{
	  		 interval = milliSecs;
	  	  }
	}
	
	public void setPriority(int locationpriority)
	{
		priority =  locationpriority;
	}
	
	public void setSmallDisplacement(float displacement)
	{
		// Zero or negative selects 100, so once this setter is called the filter can't be set back
		// to 0.
		if(displacement <= 0){
	  		 smallestDisplacement = defaultDisplacement;
	  	  }else{
	  		 smallestDisplacement =  displacement;
	  	  }
	}
	
	public abstract Location getLastLocation();
	
	public abstract void registerUpdates(boolean once);
	
	public abstract void unregisterUpdates();
	
	public void setUpdateType(boolean once)
	{
		if(once)
		{
			updateType = UpdateType.MONO;
		}
		else
		{
			updateType = UpdateType.ALWAYS;
		}
	}
	
	protected void getLat(Location location)
	{
		if(location!=null){
			double lat = location.getLatitude();
			// Rounds to five decimals: 12.3456789 becomes 1234567.89, which rounds to 1234568 and
			// gives "12.34568". A null location gives "0".
			latitude = String.valueOf(Math.round(lat * 100000d)/100000d);
		}else{
			latitude = String.valueOf(0);
		}
	}
	  
	protected void getLong(Location location)
	{
		if(location!=null){
			double lng = location.getLongitude();
			longitude = String.valueOf(Math.round(lng * 100000d)/100000d);
		}else{
			longitude = String.valueOf(0);
		}
	}
		
	protected void getProvider(Location location)
	{
		if(location!=null)
		{
			provider = location.getProvider();
		}
		else
		{
			provider = "unknown";
		}

	}
	
	public long getLocationRetrievalTime()
	{
		return locationRetrievalTime;
	}
}
