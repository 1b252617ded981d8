/*
 * Keeps the RESTAURANT entry of the filter dialog's site-type map in step with its toggle, and
 * saves the whole map to settings on each change.
 */
package za.velretro.com.Ui;

import android.widget.CompoundButton;

import java.util.Map;

import za.velretro.com.Util.App;
import za.velretro.com.config.SettingsManager;

final class RestaurantFilterListener implements CompoundButton.OnCheckedChangeListener{

    final HotspotFilterDialog fragment;

    RestaurantFilterListener(HotspotFilterDialog fragment) {
        super();
        this.fragment = fragment;
    }
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Zeroes the last preview-search time before saving, so any filter change resets it.
		SettingsManager.getInstance(App.getContext()).setLastSearchHSFPreviewTime(0L);
		
		if(isChecked){
			((Map)fragment.siteTypeFilter).put("RESTAURANT", true);
		}else{
			((Map)fragment.siteTypeFilter).put("RESTAURANT", false);
		}
		fragment.settings.setHSFSiteTypeFilter((Map)fragment.siteTypeFilter);
	}
}
