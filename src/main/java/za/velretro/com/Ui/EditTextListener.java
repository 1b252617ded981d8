/*
 * Click handler for the list screen's search field: it hides the soft keyboard from whichever view
 * has focus, then opens the keyword dialog.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.velretro.com.Util.AppLogger;

final class EditTextListener implements View.OnClickListener {

    private static final String TAG = "OM.HotspotListActivity";

    final HotspotListActivity activity;

    EditTextListener(final HotspotListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        AppLogger.d(TAG, "Inside EditText Listener");
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view holds focus, leaving no window token to pass;
        // the keyboard is then left alone, but the dialog still opens.
        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        activity.showKeywordDialog();
    }

}
