/*
 * Map button on the list screen. When the search is online, it starts HotspotMapActivity with the
 * current coordinates, keyword and address as extras, under the same keys MapListButtonListener
 * uses going the other way. Offline, the city field stops taking focus and the no-map instructions
 * appear instead.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.view.View;

import za.velretro.com.Util.AppLogger;

/**
 * Opens the map view when searching online, otherwise asks for a location.
 */
final class MapButtonListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotListActivity";

    final HotspotListActivity activity;

    MapButtonListener(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside MapButtonListener");
        if (activity.isHotspotSearchOnline()) {
            Intent intent = new Intent(activity.mAppContext, HotspotMapActivity.class);
            intent.putExtra("latitude", activity.mLatitude);
            intent.putExtra("longitude", activity.mLongitude);
            intent.putExtra("keyword", activity.mKeyword);
            intent.putExtra("address", activity.mAddress);
            // CLEAR_TOP brings back an existing map activity in the task, rather than stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        else {
            activity.mCityEditText.setFocusable(false);
            activity.showNoMapInstructions();
        }
    }

}
