/*
 * Keeps the OTHER entry of the filter dialog's site-type map in step with its toggle, and saves
 * the whole map to settings on each change.
 */
package za.velretro.com.Ui;

import android.widget.CompoundButton;

import java.util.Map;

import za.velretro.com.Util.App;
import za.velretro.com.config.SettingsManager;

final class OtherFilterListener implements CompoundButton.OnCheckedChangeListener {

    final HotspotFilterDialog fragment;

    OtherFilterListener(HotspotFilterDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Zeroes the last preview-search time before saving, so any filter change resets it.
		SettingsManager.getInstance(App.getContext()).setLastSearchHSFPreviewTime(0L);
		
		if(isChecked){
			((Map)fragment.siteTypeFilter).put("OTHER", true);
		}else{
			((Map)fragment.siteTypeFilter).put("OTHER", false);
		}
		fragment.settings.setHSFSiteTypeFilter((Map)fragment.siteTypeFilter);
	}
}
