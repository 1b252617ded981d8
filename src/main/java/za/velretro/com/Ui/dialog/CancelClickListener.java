/*
 * Cancel button handler: calls the host's CancelListener when onAttach found one, and otherwise
 * dismisses the fragment itself.
 */
package za.velretro.com.Ui.dialog;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	
	final MessageDialogFragment owner;
	
	CancelClickListener(MessageDialogFragment instance) {
		owner = instance;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (owner.cancelListener == null) {
			owner.dismiss();
		}
		else {
			owner.cancelListener.onClickCancel();
		}

	}

}
