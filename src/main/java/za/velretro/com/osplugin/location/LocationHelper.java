/*
 * Lazy singleton front for location. Its first construction picks the Play services service or the
 * legacy one. register and unregister are posted to a shared HandlerThread through
 * LocationHandler, so service calls happen on that thread in order. The setters call the service
 * directly on the caller's thread. register can answer from a recent cached fix instead of asking
 * for a new one.
 */
package za.velretro.com.osplugin.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.AccumulatorRegistry;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.state.LocationPriority;

public final class LocationHelper {
	
	
	/**
	 * Created on the first getInstance call; the context passed then is the one used, and later
	 * contexts are ignored.
	 */
	private static LocationHelper instance = null;
	
	BaseLocationService locationService;
	
	Handler handler;	
	
	/**
	 * Started in the static initializer; getLooper in the constructor waits until the thread's
	 * looper exists.
	 */
	static HandlerThread locationThread = new HandlerThread("OM.Location_handler");
	
	static {
		 try
         {
             locationThread.start();
         }
         catch (Exception e)
         {
                 AppLogger.e("OM.LocationHelper", "Exception: ", e.getMessage());
         }

     }
	
	private LocationHelper(Context context) {
		
		handler = new LocationHandler(this, locationThread.getLooper());
		
		int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		//ConnectionResult.SUCCESS = 0
	    
	    boolean usePlayServices = ret == 0;
	    
	    if(!usePlayServices){
	    	AppLogger.i("OM.LocationHelper", "play services not available");
	    }
		
	    if(usePlayServices){
	    	locationService = new GooglePlayLocationService(context);
			// Connecting on the handler thread leads to onConnected requesting a one-shot fix. The
			// legacy service gets no fix until register is called.
			handler.sendEmptyMessage(HandlerMessages.AUTOCONNECT);
	    } 
	    else
	    {
	    	locationService = new LegacyLocationService(context);
	    }
	}
	
	public static LocationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LocationHelper(context);
		}
		return instance;
	}
	
	public final Location getLastLocation() {
		return locationService.getLastLocation();
	}
	
	public final void register(boolean once)
	{		
		final long currentTimeMillis = System.currentTimeMillis();
		final long locationRetrievalTime = locationService.getLocationRetrievalTime();
		final long diffInMilliSeconds = currentTimeMillis - locationRetrievalTime;
		// A fix younger than two minutes (120000 ms) is re-broadcast; only a single request then
		// skips registering. Before any fix the retrieval time is 0, so the difference is always elapsed.
		final boolean isElapsed = diffInMilliSeconds > (DateUtils.MINUTE_IN_MILLIS * 2);

		// With a fix 60 s old, register(true) only re-broadcasts it, while register(false)
		// re-broadcasts it and also registers for continuous updates.
		if (!isElapsed)
		{
			final String lat = locationService.latitude;
			final String lng = locationService.longitude;
			final String provider = locationService.provider;

			AppLogger.i("OM.LocationHelper", "send last known location");

			Accumulator accumulator = new Accumulator("locationInfo");
			accumulator.addLeafAccumulator(new LeafAccumulator("latitude", lat));
			accumulator.addLeafAccumulator(new LeafAccumulator("longitude", lng));
			accumulator.addLeafAccumulator(new LeafAccumulator("locationSource", provider));

			AccumulatorRegistry.getInstance().replaceAccumulator("locationInfo", accumulator);

			// The event carries the original retrieval time rather than now, so receivers can tell
			// the fix's age.
			OMLocationEvent evt = new OMLocationEvent(lat, lng, provider, locationRetrievalTime);

			EventCenter.getInstance().broadcast(evt);
		}
		if (isElapsed || !once)
		{
			final Message message = Message.obtain(handler, HandlerMessages.REGISTER, Boolean.valueOf(once));
			handler.sendMessage(message);
		}
	}
	
	public final void unregister()
	{
		AppLogger.i("OM.LocationHelper", "unregister");

		handler.sendEmptyMessage(HandlerMessages.UNREGISTER);
	}
	
	public final void setFastestInterval(long fastestInterval)
	{
	    locationService.setFastestInterval(fastestInterval);
	}
	
	public final void setInterval(long interval)
	{
	    locationService.setInterval(interval);
	}
	
	public final void setPriority(LocationPriority priority)
	{
	    // PRORITY_NO_POWER and any value without a case map to PRIORITY_NO_POWER.
	    int result = LocationRequest.PRIORITY_NO_POWER;
	    
	    switch(priority)
	    {
        	case PRIORITY_HIGH_ACCURACY:
        	    result = LocationRequest.PRIORITY_HIGH_ACCURACY;
        		break;
        	case PRIORITY_BALANCED_POWER_ACCURACY:
        	    result = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        		break;
        	case PRORITY_NO_POWER:
        	default:
        	    break;
    		
	    }
	    
	    locationService.setPriority(result);
	}
	
	public final void setSmallestDisplacement(float smallestDisplacement)
	{
	    // Zero or negative becomes 100 metres inside the service.
	    locationService.setSmallDisplacement(smallestDisplacement);
	}
}
