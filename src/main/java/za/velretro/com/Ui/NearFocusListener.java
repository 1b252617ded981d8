/*
 * Handles focus on the dialog's location field. Entering it empties the text and sets an online-
 * or offline-specific hint, and leaving it empty restores the default location label.
 */
package za.velretro.com.Ui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

/**
 * Sets the hint of the 'near' field and
 *  brings up the keyboard for entering in location name
 */
final class NearFocusListener implements android.view.View.OnFocusChangeListener {
	
    final HotspotKeywordDialog fragment;

    NearFocusListener(HotspotKeywordDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		AppLogger.debug("OM.HotspotKeywordFragmentDialog", "Inside NearEditTextFocusChangeListener");
		if (hasFocus){		
			((TextView)v).setText("");		
			// online comes from the isOnline argument passed to newInstance.
			if (fragment.online)
				((TextView)v).setHint(
						fragment.getActivity().getString(R.string.city_search_hint));
			else
				((TextView)v).setHint(
						fragment.getActivity().getString(R.string.city_only_hint));
						
			// Rechecks the nearby button against the now-empty text.
			fragment.updateNearbyButton("");
			InputMethodManager inputMethodManager = 
					(InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getSystemService may return null, so the keyboard is only requested when a manager
			// exists.
			if (inputMethodManager != null) {
				inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
			}
		}
		else if (((TextView)v).getText().length() == 0)
			((TextView)v).setText(fragment.getActivity().getString(R.string.near_default));			
	}


}
