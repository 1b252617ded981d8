/*
 * Download button of the empty-database confirmation: unchecks offline data, since there is no
 * data yet, then opens the download screen.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;
import android.content.Intent;

import za.velretro.com.Util.App;

final class OfflineDownloadListener implements DialogInterface.OnClickListener {

	final HotspotFilterDialog fragment;
	
     OfflineDownloadListener(HotspotFilterDialog fragment) {
         super();
         this.fragment = fragment;
     }
     
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		fragment.offlineOn = false;
		fragment.offlineSwitch.setChecked(fragment.offlineOn);
		
		Intent intent = new Intent(App.getContext(), HotspotDownloadActivity.class);			
		// The extras mark the launch as coming from the filter and ask it to start downloading;
		// CLEAR_TOP clears activities above an existing download screen instead of stacking
		// another.
		intent.putExtra("launch_from_filter", true);
		intent.putExtra("start_to_download", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fragment.startActivity(intent);			
	}

}
