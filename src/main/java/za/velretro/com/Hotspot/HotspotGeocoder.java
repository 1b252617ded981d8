/*
 * Turns an address into latitude and longitude strings for a Handler. GeocodingLoction checks
 * connectivity, starts a ten-second timeout timer, shows a progress dialog and asks the platform
 * Geocoder. An empty result or an exception hands off to GoogleGeocodingTask. A result from either
 * path is stored in HotspotState.locationStrings and announced as a GEOCODING_RESULT message. The
 * timer, the back key and the no-result path all end in dismissGeocodingProgressBar, which tears
 * down the dialog and the timer together.
 */
package za.velretro.com.Hotspot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

public final class HotspotGeocoder 
{	
	private String address;
	Context context;
	private GoogleGeocodingTask googleGeocoder;
	private Handler handler;
	/**
	 * Holds the ProgressDialog while it is shown and null otherwise; it is cast to Dialog where
	 * used.
	 */
	private Object progressDialog;

	private boolean progressShowing = false;
	private final long timeoutMillis = 10000L;
	private GeocodingTimeoutTimer timer;
	
	public HotspotGeocoder(Context context, Handler handler, String address)
	{
		this.context = context;
		this.address = address;
		this.handler = handler;
	}
	
	/**
	 *  Falls back to Google Maps geocoding of the address
	 */
	private void searchWithGoogle() 
	{
		AppLogger.info("OM.HotspotGeocoding", "Try GoogleMapGeocoding now.");
		googleGeocoder = new GoogleGeocodingTask(this, context, handler, address);
		googleGeocoder.search();
	}
	
	/**
	 *  Dismisses the progress dialog and tells the user that no location was found
	 */
	static void displayNoGeocodingFoundDialog(HotspotGeocoder geocoder)
	{
		geocoder.dismissGeocodingProgressBar();
		AppLogger.info("OM.HotspotGeocoding", "Enter displayNoGeocodingFoundDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(geocoder.context);
		builder.setOnKeyListener(new BackOrSearchKeyListener(geocoder));
		builder.setMessage(geocoder.context.getResources().getString(R.string.geocoding_retry_message));
		builder.setNegativeButton(geocoder.context.getResources().getString(R.string.Ok), new CancelDialogListener(geocoder));
		builder.create();
		builder.show();
	}
	
	/**
	 *  Geocodes the address while showing a progress dialog with a timeout
	 */
	public final void GeocodingLoction() 
	{
		if(!HotspotUtils.checkInternetConnection(context)) 
		{
			// Without a connection no timer or progress dialog is created, so there is nothing to
			// dismiss later.
			HotspotUtils.showNetworkErrorDialog(context,handler,1000);
			return;
		}
		
		// The interval equals the timeout, so onTick adds nothing, and onFinish fires once after
		// 10000 ms unless dismissGeocodingProgressBar cancels the timer first.
		timer = new GeocodingTimeoutTimer(this, timeoutMillis, timeoutMillis);
		timer.start();
		AppLogger.debug("OM.HotspotGeocoding", "show HotspotGeocodingProgressBar");
		progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.geocoding_location), true);
		progressShowing = true;
		((Dialog) progressDialog).setOnKeyListener(new DismissOnBackListener(this));
		
		// Try the device Geocoder first and fall back to Google geocoding if it fails
		Geocoder gcd = new Geocoder(this.context);
		try
		{
			// Blocking lookup limited to one match. An empty list, an IOException or an
			// IllegalStateException each fall back to the Google web service.
			List<Address> addresses = gcd.getFromLocationName(address, 1);
			if (addresses != null && addresses.size() > 0)
			{
				Address addr = addresses.get(0);
				String latitude = String.valueOf(addr.getLatitude());
				String longitude = String.valueOf(addr.getLongitude());
				AppLogger.info("OM.HotspotGeocoding", "Hotspot: The address "+address+"'s geoPoint is: "+latitude+","+longitude);
				if (latitude != null && longitude != null)
				{
					Message msg = Message.obtain();
				    msg.what = HotspotEvent.GEOCODING_RESULT.ordinal();
				    // The message carries no data, so the coordinates must be stored before
				    // sending.
				    HotspotState.locationStrings = new LocationStrings(latitude, longitude);
				    handler.sendMessage(msg);
				}
				else
					searchWithGoogle();
			}
			else
				searchWithGoogle();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			searchWithGoogle();
		}
		catch (IllegalStateException e2) 
		{
			e2.printStackTrace();
			searchWithGoogle();
		}
	}
	
	/**
	 * Null checks make repeat calls harmless: a second call finds both fields null and does
	 * nothing.
	 */
	public final void dismissGeocodingProgressBar() 
	{
		if(progressDialog != null) 
		{
			((Dialog) progressDialog).dismiss();
			progressDialog = null;
			progressShowing = false;
		}
		
		if(timer != null) 
		{
			timer.cancel();
			timer = null;
		}
	}
	
	public final boolean isGeocodingProgressDialogON() 
	{
		return progressShowing;
	}
}
