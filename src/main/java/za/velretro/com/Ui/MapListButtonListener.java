/*
 * List button on the map screen. It drops the selected marker record, then starts
 * HotspotListActivity with the map's coordinates, keyword and address as extras, under the keys
 * MapButtonListener uses going the other way.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.view.View;

import za.velretro.com.Util.AppLogger;

final class MapListButtonListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotMapActivity";

    final HotspotMapActivity activity;

    MapListButtonListener(final HotspotMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside ListButtonListener");
        if (activity.selectedRecord != null) {
            activity.selectedRecord = null;
        }
        Intent intent = new Intent(activity.appContext, HotspotListActivity.class);
        intent.putExtra("latitude", activity.latitude);
        intent.putExtra("longitude", activity.longitude);
        intent.putExtra("keyword", activity.keyword);
        intent.putExtra("address", activity.address);
        // CLEAR_TOP brings back an existing list activity in the task, rather than stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

}
