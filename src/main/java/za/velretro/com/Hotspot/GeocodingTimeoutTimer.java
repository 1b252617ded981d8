/*
 * Ten-second guard for one geocoding attempt. When the countdown ends it closes the progress
 * dialog and shows the no-result alert; ticks are ignored.
 */
package za.velretro.com.Hotspot;

import android.os.CountDownTimer;

final class GeocodingTimeoutTimer extends CountDownTimer 
{
	final HotspotGeocoder geocoder;
	
	public GeocodingTimeoutTimer(HotspotGeocoder hotspotGeocoder, long millisInFuture, long countDownInterval) 
	{
	   super(millisInFuture, countDownInterval);
	   this.geocoder = hotspotGeocoder;
	}
	
	@Override
	public final void onFinish() 
	{
		HotspotGeocoder.displayNoGeocodingFoundDialog(geocoder);
	}
	
	@Override
	public final void onTick(long millisUntilFinished) 
	{
		// Do nothing
	}
}
