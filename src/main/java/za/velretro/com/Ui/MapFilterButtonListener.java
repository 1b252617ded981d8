/*
 * Filter button on the map screen: hides the keyboard, removes everything drawn on the map, resets
 * the address to near_default, refreshes the search text and shows the filter dialog.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

final class MapFilterButtonListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotMapActivity";

    final HotspotMapActivity activity;

    MapFilterButtonListener(final HotspotMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside FilterButtonListener");
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Unlike the list screen's filter button, this one leaves the keyword as it was and clears
        // the map instead.
        activity.map.clear();
        activity.address = activity.getResources().getString(R.string.near_default);
        activity.updateSearchText();
        activity.showFilterDialog();
    }

}
