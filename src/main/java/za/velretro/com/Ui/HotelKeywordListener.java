/*
 * Writes the HOTEL toggle's state into the keyword dialog's site-type map and saves the map
 * through the static settings set by newInstance; unlike the filter dialog, it does not reset the
 * preview time.
 */
package za.velretro.com.Ui;

import android.widget.CompoundButton;

import java.util.Map;

final class HotelKeywordListener implements CompoundButton.OnCheckedChangeListener{

    final HotspotKeywordDialog fragment;

    HotelKeywordListener(HotspotKeywordDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			((Map)fragment.siteTypeFilter).put("HOTEL", true);
		}else{
			((Map)fragment.siteTypeFilter).put("HOTEL", false);
		}
		HotspotKeywordDialog.settings.setHSFSiteTypeFilter((Map)fragment.siteTypeFilter);
	}
}
