/*
 * Handles the search button: hides the keyboard, reads the keyword and location fields into the
 * dialog, passes both to the host activity's onFinishKeywordFragmentDialog, then dismisses the
 * dialog.
 */
package za.velretro.com.Ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

/**
 * 
 * Returns the entered keyword and location to the activity
 */
final class SearchClickListener implements android.view.View.OnClickListener {
	
    final HotspotKeywordDialog fragment;

    SearchClickListener(HotspotKeywordDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onClick(View v) {
		AppLogger.debug("OM.HotspotKeywordFragmentDialog", "Inside SearchButtonListener");
		
		/*
		 * Hide the keyboard if it's showing:
		 */
		InputMethodManager inputMethodManager =(InputMethodManager)
				fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE); 
		// getView returns null once the view is gone, and its window token is needed to hide the
		// keyboard.
		if(inputMethodManager != null && fragment.getView() != null) {
			inputMethodManager.hideSoftInputFromWindow(
					fragment.getView().getWindowToken(), 0); 
		}
		
		/*
		 * Return entered keyword to the activity:
		 */
		fragment.keyword = fragment.keywordField.getText().toString();
		fragment.nearLocation = fragment.nearField.getText().toString();
		
		// The host activity must implement KeywordDialogListener, or this cast throws
		// ClassCastException.
		KeywordDialogListener activity = (KeywordDialogListener)fragment.getActivity();

		// Blank input, such as three spaces, is replaced by the default label, which is shown in
		// the field and sent instead.
		if (fragment.nearLocation.trim().length() == 0)
		{
			fragment.nearLocation = fragment.getActivity().getString(R.string.near_default);
			fragment.nearField.setText(fragment.nearLocation);
		}
		
		activity.onFinishKeywordFragmentDialog(fragment.keyword, fragment.nearLocation);
		
		/*
		 * Finish the dialog:
		 */
		fragment.dismiss();
	}
}
