package za.velretro.com.Ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

/**
 * 
 * Resets the nearLocation string to the default value
 */
final class NearbyClickListener implements android.view.View.OnClickListener {
	
    final HotspotKeywordDialog fragment;

    NearbyClickListener(HotspotKeywordDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onClick(View v) {
		AppLogger.debug("OM.HotspotKeywordFragmentDialog", "Inside NearbyButtonListener");
		
		/*
		 * Hide the keyboard if it's showing:
		 */
		InputMethodManager inputMethodManager =(InputMethodManager)
				fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE); 
		if(inputMethodManager != null && fragment.getView() != null) {
			inputMethodManager.hideSoftInputFromWindow(
					fragment.getView().getWindowToken(), 0); 
		}
		
		/*
		 * Reset the 'near' field to the default value:
		 */
		fragment.nearLocation = fragment.getActivity().getString(R.string.near_default);
		fragment.nearField.setText(fragment.nearLocation);
	}
}
