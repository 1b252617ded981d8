/*
 * Cancel button of the empty-database confirmation: clears the dialog's offline flag and unchecks
 * its switch, so offline data stays off.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

final class OfflineCancelListener implements DialogInterface.OnClickListener {

	final HotspotFilterDialog fragment;

     OfflineCancelListener(HotspotFilterDialog fragment) {
         super();
         this.fragment = fragment;
     }
     
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		fragment.offlineOn = false;
		fragment.offlineSwitch.setChecked(fragment.offlineOn);
	}

}
