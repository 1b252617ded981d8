/*
 * Filter button on the list screen: hides the keyboard, clears the keyword, resets the address to
 * the near_default string, refreshes the search text, then shows the filter dialog.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

final class FilterButtonListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotListActivity";

    final HotspotListActivity activity;

    FilterButtonListener(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside FilterButtonListener");
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The reset comes before updateSearchText, so the field already shows the default address
        // when the dialog appears.
        activity.mKeyword = null;
        activity.mAddress = activity.getResources().getString(R.string.near_default);
        activity.updateSearchText();
        activity.showFilterDialog();
    }

}
