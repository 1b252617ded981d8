/*
 * Map-screen handler for the search field: it hides the soft keyboard if a view has focus, then
 * opens the map activity's keyword dialog.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.velretro.com.Util.AppLogger;

final class MapEditTextListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotMapActivity";

    final HotspotMapActivity activity;

    MapEditTextListener(final HotspotMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside EditText Listener");
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left alone and
        // only the dialog opens.
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        activity.showKeywordDialog();
    }

}
