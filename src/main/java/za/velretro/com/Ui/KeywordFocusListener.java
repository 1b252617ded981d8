/*
 * Attached to the keyword field, so gaining focus wipes any earlier keyword and leaves an empty
 * field to type in.
 */
package za.velretro.com.Ui;

import android.view.View;
import android.widget.TextView;

import za.velretro.com.Util.AppLogger;

/**
 * Clears the keyword text when the field gains focus.
 */
final class KeywordFocusListener implements View.OnFocusChangeListener{

    final HotspotKeywordDialog fragment;

    KeywordFocusListener(HotspotKeywordDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Losing focus keeps the typed text for the search click to read.
		if (hasFocus){
			AppLogger.debug("OM.HotspotKeywordFragmentDialog", "Inside KeywordEditTextFocusChangeListener");
			((TextView)v).setText("");
		}
	}
}
