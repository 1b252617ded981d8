/*
 * Fallback geocoding through the Google Maps web service, supplying the hooks HotspotSearchHandler
 * needs: the request URL built from the address, the progress text and the message type. The
 * parsed coordinates go into HotspotState.locationStrings, where the handler that receives
 * GEOCODING_RESULT can read them.
 */
package za.velretro.com.Hotspot;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;

import za.velretro.com.R;

final class GoogleGeocodingTask extends HotspotSearchHandler 
{
	final HotspotGeocoder geocoder;
	private String address = null;
	
	GoogleGeocodingTask(HotspotGeocoder hotspotGeocoder, Context context, Handler handler, String s) 
	{
		super(context, handler);
		this.geocoder = hotspotGeocoder;
		createHttpClient();
		address = s;
	}
	
	@Override
	protected final int getMessageType() 
	{
		return HotspotEvent.GEOCODING_RESULT.ordinal();
	}
	
	@Override
	protected final String getShowMessageString() 
	{
		return context.getResources().getString(R.string.geocoding_location);
	}
	
	@Override
	protected final String getUrlString() 
	{
		return HotspotUrls.getGoogleMapGeocodingURI(address);
	}
	
	@Override
	protected final void parseResponse(String s) 
	{
		try 
		{
			HotspotState.locationStrings = parser.parseGoogleMapGeocodingResponse(context, s);
			// A parse that yields no latitude or longitude shows the no-result alert. A
			// JSONException skips the assignment, so the previous locationStrings stays in place.
			if (HotspotState.locationStrings.getLat() == null || HotspotState.locationStrings.getLng() == null) 
			{
				HotspotGeocoder.displayNoGeocodingFoundDialog(geocoder);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
