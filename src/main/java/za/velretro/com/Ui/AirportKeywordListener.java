/*
 * Writes the AIRPORT toggle's state into the keyword dialog's site-type map and saves the map
 * through the static settings set by newInstance; unlike the filter dialog, it does not reset the
 * preview time.
 */
package za.velretro.com.Ui;

import android.widget.CompoundButton;

import java.util.Map;

final class AirportKeywordListener implements CompoundButton.OnCheckedChangeListener{

	final HotspotKeywordDialog fragment;

    AirportKeywordListener(HotspotKeywordDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			((Map)fragment.siteTypeFilter).put("AIRPORT", true);
		}else{
			((Map)fragment.siteTypeFilter).put("AIRPORT", false);
		}
		HotspotKeywordDialog.settings.setHSFSiteTypeFilter((Map)fragment.siteTypeFilter);
	}
}
