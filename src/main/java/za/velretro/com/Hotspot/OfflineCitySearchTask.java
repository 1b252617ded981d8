/*
 * Looks up a typed city name in the offline hotspot database on a background thread and turns each
 * matching row into a "City, State, Country" or "City, Country" label. The distinct labels are
 * published in HotspotState.offlineCities. On the UI thread it then dismisses the searcher's
 * progress dialog and sends OFFLINE_CITY_RESULT with a Boolean found flag to the reply handler. An
 * empty result leaves the previous HotspotState.offlineCities untouched.
 */
package za.velretro.com.Hotspot;

import static za.velretro.com.Util.StringUtils.isNullOrEmpty;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

import za.velretro.com.Util.AppLogger;

final class OfflineCitySearchTask extends AsyncTask<String, Void, Boolean> {
	final CitySearcher citySearchView;
	Handler replyHandler;
	
	OfflineCitySearchTask(CitySearcher citySearchView, Handler replyHandler) {
		this.citySearchView = citySearchView;
		this.replyHandler = replyHandler;
	}
	
	@Override
	protected Boolean doInBackground(String... cityName) {
		boolean     isOfflineResultFound = true;
		String      offlineCity = "";
		CitySearcher citySearchView = this.citySearchView;
		Cursor 		offlineCityCursor = HotspotDbWrapper.queryOfflineCityFromDB(cityName[0]);
		// A HashSet drops repeated labels and keeps no order; for example, two rows for the same
		// city and country give one entry.
		Set<String> offlineCities = new HashSet<String>();
		String delim = ", ";
		
		if(offlineCityCursor != null) {
			while (offlineCityCursor.moveToNext()) {
				
				offlineCity = offlineCityCursor.getString(offlineCityCursor.getColumnIndex("City"));
				String offlineState =  offlineCityCursor.getString(offlineCityCursor.getColumnIndex("State"));
				String offlineCountry =  offlineCityCursor.getString(offlineCityCursor.getColumnIndex("Country"));
				StringBuilder displayString = new StringBuilder();
				
				// A null or empty state drops the middle part, giving "Paris, France" rather than
				// "Paris, , France".
				if(!isNullOrEmpty(offlineState)) {
					displayString.append(offlineCity).append(delim).append(offlineState).append(delim).append(offlineCountry);
				} else {
					displayString.append(offlineCity).append(delim).append(offlineCountry);
				}
				offlineCities.add(displayString.toString());
			}
			AppLogger.debug("OM.HotspotCitySearching", "The total number of offline city seaching is " + offlineCities.size());
			offlineCityCursor.close();
		}
		
		if (offlineCities.size() <= 0) {
			isOfflineResultFound = false; // no offline results
		} else {
			// The old set is cleared before it is replaced, so any holder of the previous
			// reference sees it empty.
			if(HotspotState.offlineCities != null) {
				HotspotState.offlineCities.clear();
			}
			HotspotState.offlineCities = offlineCities;
		}
		return isOfflineResultFound;
	}
	
	@Override
	protected void onPostExecute(Boolean isOfflineResultFound) {
		citySearchView.dismissCitySearchingProgressDialog();
		
		Message msg = Message.obtain();
		msg.what = HotspotEvent.OFFLINE_CITY_RESULT.ordinal();
		msg.obj = isOfflineResultFound;
		this.replyHandler.sendMessage(msg);
	}
}
