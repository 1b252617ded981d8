/*
 * List button on the list screen: reloads the list, then swaps the buttons so the map button shows
 * and the list button is gone.
 */
package za.velretro.com.Ui;

import android.view.View;

import za.velretro.com.Util.AppLogger;

final class ListButtonListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotListActivity";

    final HotspotListActivity activity;

    ListButtonListener(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside ListButtonListener");
        activity.updateHotspotList();
        activity.mMapButton.setVisibility(View.VISIBLE);
        activity.mListButton.setVisibility(View.GONE);
    }

}
