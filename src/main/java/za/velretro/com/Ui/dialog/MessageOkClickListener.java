/*
 * OK handler for the single-button message dialog: calls the host activity's OkListener when
 * onAttach found one, and otherwise dismisses the fragment.
 */
package za.velretro.com.Ui.dialog;

import android.content.DialogInterface;

final class MessageOkClickListener implements DialogInterface.OnClickListener {
	
	final MessageDialogFragment owner;
	
	MessageOkClickListener(MessageDialogFragment instance) {
		owner = instance;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (((MessageDialogFragment)owner).okListener == null) {
			owner.dismiss();
		}
		else {
			((MessageDialogFragment)owner).okListener.onClickOk();
		}
		
	}
}
