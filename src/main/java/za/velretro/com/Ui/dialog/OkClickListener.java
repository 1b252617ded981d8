/*
 * OK handler for the two-button dialog, with the same rule: the attached OkListener gets the
 * click, or else the fragment dismisses itself.
 */
package za.velretro.com.Ui.dialog;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
	
	final MessageDialogFragment owner;
	
	OkClickListener(MessageDialogFragment instance) {
		owner = instance;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (((MessageDialogFragment)owner).okListener == null) {
			owner.dismiss();
		}
		else {
			owner.okListener.onClickOk();
		}
		
	}
}
