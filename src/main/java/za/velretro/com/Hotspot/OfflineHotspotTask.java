/*
 * Runs the offline hotspot search off the UI thread and stores the result in the owning
 * HotspotListingHandler. With a null city, it queries the database around the handler's position
 * within its radius and sorts the results by distance. With a city name, it walks a cursor over
 * that city's hotspots and builds the records itself, filtering by SSID directory and media type.
 * In both cases the list is cut to the handler's limit; onPostExecute then dismisses the progress
 * dialog on the UI thread and sends OFFLINE_HOTSPOT_RESULT to the callback handler.
 */
package za.velretro.com.Hotspot;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;

final class OfflineHotspotTask extends AsyncTask<String, Void, Void>
{

	final HotspotListingHandler listingHandler;
	Handler callbackHandler;

	OfflineHotspotTask(final HotspotListingHandler hotspotlistinghandler, final Handler handler)
	{
		super();
		listingHandler = hotspotlistinghandler;
		callbackHandler = handler;
	}

	@Override
	protected final Void doInBackground(final String... params)
	{
		List nearbyHotspots = new ArrayList();
		// The previous list is emptied first. If nothing is found, the handler is left with an
		// empty list, or with null if it had none.
		if (listingHandler.hotspotList != null)
		{
			listingHandler.hotspotList.clear();
		}
		// Search around the current coordinates
		if (params[0] == null)
		{
			final String curLatitude = listingHandler.latitude;
			final String curLongitude = listingHandler.longitude;
			final String hotspotCategories = HotspotListingHandler.getHotspotCategories(listingHandler.siteTypes);

			// miles to kilometres
			nearbyHotspots = HotspotDbWrapper.getNearbyLocationsFromDB(curLatitude, curLongitude, hotspotCategories, listingHandler.regex,
					listingHandler.miles * 1.60934F);
			// Sorted nearest first by each record's distance.
			Collections.sort(nearbyHotspots, new HotspotDistanceComparator(this));
		}
		else
		{
			// City flow
			final String cityname = params[0];
			final String hotspotCategories = HotspotListingHandler.getHotspotCategories(listingHandler.siteTypes);
			final Cursor cursor = HotspotDbWrapper.queryHotspotsByCityFromDB(cityname, hotspotCategories, listingHandler.regex);
			HotspotRecord record = null;
			HotspotUtils.querySsidSet();

			final int activationStatus = ApplicationPrefs.getInstance(listingHandler.context).getAppActivatedState();
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String ssid = cursor.getString(cursor.getColumnIndex("SSID"));
					String mediaAccessType = cursor.getString(cursor.getColumnIndex("MediaAccessType"));
					
					// With activated state 1 every row passes this test; otherwise a row is kept
					// only when isSsidInDirectories finds its SSID.
					if (activationStatus==1 ||(activationStatus!=1 && HotspotUtils.isSsidInDirectories(ssid)))					 		           
	                {	// Only WIFI entries are listed
	                    if (mediaAccessType.equalsIgnoreCase("WIFI"))
	                    {
						record = new HotspotRecord();
						final double lat = cursor.getDouble(cursor.getColumnIndex("Latitude"));
						final double lon = cursor.getDouble(cursor.getColumnIndex("Longitude"));
						record.setmSsid(ssid);
						record.setmSiteName(cursor.getString(cursor.getColumnIndex("SiteName")));
						record.setmLatitude(lat);
						record.setmLongitude(lon);
						record.setmSiteAddress(cursor.getString(cursor.getColumnIndex("SiteAddress")));
						record.setmCity(cursor.getString(cursor.getColumnIndex("City")));
						record.setmState(cursor.getString(cursor.getColumnIndex("State")));
						record.setmCountry(cursor.getString(cursor.getColumnIndex("Country")));
						record.setmSiteType(cursor.getString(cursor.getColumnIndex("SiteType")));
						// The image resource is chosen from the site type that was just set on the
						// record.
						record.setmImageResource(HotspotUtils.getImageResource(listingHandler.context, record.getmSiteType(), true));
						// City results keep cursor order and are not sorted by distance.
						nearbyHotspots.add(record);
					}
					}

				}
				AppLogger.d("OM.HotspotSearchListingHandler", (new StringBuilder()).append("The total number of offline hotspots in the city ( ")
						.append(cityname).append(" ) = ").append(nearbyHotspots.size()).toString());
				cursor.close();
			}
		}

		if (nearbyHotspots.size() > 0)
		{
			// Example: with 30 matches and a limit of 20, retSize is 20; with 5 matches it is 5; a
			// limit of 0 gives an empty list. subList returns a view backed by nearbyHotspots.
			final int retSize = nearbyHotspots.size() <= listingHandler.limit ? nearbyHotspots.size() : listingHandler.limit;
			listingHandler.hotspotList = nearbyHotspots.subList(0, retSize);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result)
	{
		// onPostExecute runs on the UI thread, where the dialog can be dismissed.
		if (listingHandler.progressDialog != null && listingHandler.progressDialog.isShowing())
		{
			AppLogger.d("OM.HotspotSearchListingHandler", "Dismissing the Search Progress Bar");
			listingHandler.progressDialog.dismiss();
		}
		// The message carries no data, so the receiver reads the result from the handler's
		// hotspotList.
		callbackHandler.sendEmptyMessage(HotspotEvent.OFFLINE_HOTSPOT_RESULT.ordinal());
	}
}
