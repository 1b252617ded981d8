/*
 * Nearby button on the list screen. It hides the list, clears the chosen city, keyword and
 * address, hides the keyboard, and starts location detection. The LOCATION_CHANGED message that
 * follows makes HotspotListHandler run a "nearby" search.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

final class NearbyButtonListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotListActivity";

    final HotspotListActivity activity;

    NearbyButtonListener(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside NearbyButtonListener");
        activity.mHotspotList.setVisibility(View.GONE);
        activity.mCity = null;
        activity.updateHotspotList();
        activity.mKeyword = null;
        activity.mAddress = activity.getResources().getString(R.string.near_default);
        activity.updateSearchText();

        // The keyboard is dismissed only after the search text is reset, and only if a view holds
        // focus.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        activity.startLocationDetection();
    }

}
