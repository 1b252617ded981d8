/*
 * Watches edits to the location field and shows the nearby button unless the text equals the
 * default label, ignoring case and surrounding spaces.
 */
package za.velretro.com.Ui;

import android.text.Editable;
import android.text.TextWatcher;

import za.velretro.com.R;

/**
 * Manages text as user modifies the 'near' text field.
 */
final class NearTextWatcher implements TextWatcher {
	
    final HotspotKeywordDialog fragment;

    NearTextWatcher(HotspotKeywordDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) { /* Unused. */ }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) { /* Unused. */ }

	@Override
	public final void afterTextChanged(Editable editable) {
		fragment.updateNearbyButton(editable.toString());
		// Blank or whitespace-only text picks the hint by the online flag: the city-search hint
		// when online, the city-only hint otherwise.
		if (editable.toString().trim().length() == 0)
		{
			if (fragment.online)
				fragment.nearField.setHint(
						fragment.getActivity().getString(R.string.city_search_hint));
			else
				fragment.nearField.setHint(
						fragment.getActivity().getString(R.string.city_only_hint));
		}
	}
}
