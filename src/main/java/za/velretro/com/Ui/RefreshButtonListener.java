/*
 * Refresh button on the map screen. It drops the selected record, clears the map and the address,
 * hides itself, then stores "refresh" in searchMode and runs the search with it.
 */
package za.velretro.com.Ui;

import android.view.View;

import za.velretro.com.Util.AppLogger;

final class RefreshButtonListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotMapActivity";

    final HotspotMapActivity activity;

    RefreshButtonListener(final HotspotMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside RefreshButtonListener");
        if (activity.selectedRecord != null) {
            activity.selectedRecord = null;
        }
        activity.map.clear();
        // The address becomes null here, where the filter button sets near_default.
        activity.address = null;
        activity.updateSearchText();
        activity.refreshButton.setVisibility(View.GONE);
        activity.searchMode = "refresh";
        activity.runSearch(activity.searchMode);
    }

}
