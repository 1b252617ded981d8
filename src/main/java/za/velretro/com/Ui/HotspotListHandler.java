/*
 * Message dispatcher for the list screen. Each message's what is compared with the HotspotEvent
 * ordinals, and the matching branch updates fields on HotspotListActivity or calls its methods.
 * Location and geocoding events copy coordinates into the activity, close their progress dialog if
 * it is showing, and start a search. Result events refresh the list, then either enable the map
 * button or show a no-record or empty-database dialog. Other events fill the city list, store the
 * API key, react to dialog buttons and the back key. Codes that match no branch are ignored.
 */
package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import za.velretro.com.R;
import za.velretro.com.Hotspot.HotspotDbWrapper;
import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;

/**
 * Handles the hotspot search, location and dialog events of the hotspot list screen.
 */
final class HotspotListHandler extends Handler {

    private static final String TAG = "OM.HotspotListActivity";

    final HotspotListActivity activity;

    HotspotListHandler(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == HotspotEvent.LOCATION_CHANGED.ordinal()) {
            // The detector may be null; the previous coordinates then stay, and the "nearby"
            // search still runs with them.
            if (activity.mHotspotDetectCurrentLocation != null) {
                activity.mLatitude = activity.mHotspotDetectCurrentLocation.getLat();
                activity.mLongitude = activity.mHotspotDetectCurrentLocation.getLong();
            }
            if ((activity.mHotspotDetectCurrentLocation != null) && activity.mHotspotDetectCurrentLocation.isCurrentLocationProgressDialogON()) {
                activity.mHotspotDetectCurrentLocation.dismissDetectingGPSProgressBar();
                AppLogger.d(TAG, "dismiss HotspotDetectingGPSProgressBar");
            }
            activity.searchHotspots("nearby");
        }
        else if (msg.what == HotspotEvent.HOTSPOT_RESULT.ordinal()) {
            activity.updateHotspotList();
            if ((activity.mHotspotSearch != null) && (activity.mHotspotSearch.getHotspotList() != null) && (activity.mHotspotSearch.getHotspotList().size() > 0)) {
                // The map button gets its listener only for a non-empty result and only when
                // Google Play services are available.
                if (activity.mIsGooglePlayServicesAvailable) {
                    activity.mMapButton.setEnabled(true);
                    activity.mMapButton.setOnClickListener(activity.mMapClickListener);
                }
            }
            else {
                HotspotUtils.displayNoRecordDialog(activity.mActivityContext, activity.mHandler, "", activity.getResources().getString(R.string.no_record));
            }
        }
        else if (msg.what == HotspotEvent.OFFLINE_HOTSPOT_RESULT.ordinal()) {
            activity.updateHotspotList();
            if ((activity.mHotspotSearch != null) && (activity.mHotspotSearch.getHotspotList() != null) && (activity.mHotspotSearch.getHotspotList().size() > 0)) {
                AppLogger.d(TAG, "Offline HotspotList size is " + activity.mHotspotSearch.getHotspotList().size());
            }
            else if (HotspotDbWrapper.isHotspotDBEmpty()) {
                HotspotUtils.displayErrorDialog(activity.mActivityContext, activity.mHandler, "", activity.getResources().getString(R.string.hsf_db_empty));
            }
            else {
                HotspotUtils.displayNoRecordDialog(activity.mActivityContext, activity.mHandler, "", activity.getResources().getString(R.string.no_record));
            }
        }
        else if (msg.what == HotspotEvent.GEOCODING_RESULT.ordinal()) {
            // HotspotState.locationStrings is read without a null check, so the geocoder must set
            // it before posting this event. Here the map button is only made visible, not enabled.
            activity.mLatitude = HotspotState.locationStrings.getLat();
            activity.mLongitude = HotspotState.locationStrings.getLng();
            if (activity.mHotspotGeocoder.isGeocodingProgressDialogON()) {
                activity.mHotspotGeocoder.dismissGeocodingProgressBar();
                AppLogger.d(TAG, "dismiss HotspotGeocodingProgressBar");
            }
            if (activity.mIsGooglePlayServicesAvailable) {
                activity.mMapButton.setVisibility(View.VISIBLE);
            }
            activity.searchHotspots(activity.mAddress);
        }
        else if (msg.what == HotspotEvent.SKIP_PRESSED.ordinal()) {
            activity.showNoGpsInstructions();
        }
        else if (msg.what == HotspotEvent.ERROR_DIALOG_OK.ordinal()) {
            // Confirming the error dialog closes the whole screen.
            activity.finish();
        }
        else if (msg.what == HotspotEvent.GOOGLE_API_KEY_RESULT.ordinal()) {
            // The key is taken from HotspotState.selectedCity and stored both through App and in
            // ApplicationPrefs.
            if (HotspotState.selectedCity != null) {
                activity.mGoogleApiKey = HotspotState.selectedCity;
                App.setHSFGoogleAPIKey(activity.mGoogleApiKey);
                ApplicationPrefs.getInstance(activity.mAppContext).setHSFGoogleAPIKey(activity.mGoogleApiKey);
            }
            else {
                AppLogger.e(TAG, "GoogleAPIKey is null!");
            }
        }
        else if (msg.what == HotspotEvent.OFFLINE_CITY_RESULT.ordinal()) {
            // msg.obj is unboxed as a Boolean, so a null obj throws here. False shows an empty
            // city list, then either the empty-database error or the no-city dialog.
            if (!((Boolean) msg.obj)) {
                activity.mCityNames = new String[] { };
                // Replacing mCityNames with an empty array keeps it matched to the zero-row list
                // that CityItemClickListener indexes.
                activity.mCitySearchList.setAdapter(new ArrayAdapter(activity.mActivityContext, android.R.layout.simple_list_item_1, activity.mCityNames));
                activity.mCitySearchList.setVisibility(View.VISIBLE);
                if (HotspotDbWrapper.isHotspotDBEmpty()) {
                    HotspotUtils.displayErrorDialog(activity.mActivityContext, activity.mHandler, "", activity.getResources().getString(R.string.hsf_db_empty));
                }
                else {
                    activity.mCitySearcher.displayNoCityFoundDialog();
                }
            }
            else {
                // This log call runs before the null check below; string concatenation logs a null
                // set as "null".
                AppLogger.d(TAG, "Offline city set: " + HotspotState.offlineCities);
                if (HotspotState.offlineCities != null) {
                    // The array fixes the order shown in the list, and CityItemClickListener uses
                    // that same order to map a position back to a city.
                    activity.mCityNames = HotspotState.offlineCities.toArray(new String[] { });
                    // Passing this handler lets DarkTextArrayAdapter reach the activity's
                    // resources for its text colour.
                    activity.mCitySearchList.setAdapter(new DarkTextArrayAdapter(this, activity.mActivityContext, activity.mCityNames));
                    activity.mCitySearchList.setVisibility(View.VISIBLE);
                }
            }
        }
        else if (msg.what == HotspotEvent.BACKKEY_PRESSED.ordinal()) {
            activity.refreshHotspotList();
        }
    }

}
