/*
 * Try-again handler: always dismisses the ActivateLaterDialog, then notifies the activity's
 * listener if onAttach set one.
 */
package za.velretro.com.Ui.dialog;

import android.content.DialogInterface;

final class TryAgainClickListener implements DialogInterface.OnClickListener {
	
	final ActivateLaterDialog owner;
	
	TryAgainClickListener(ActivateLaterDialog instance) {
		owner = instance;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (owner.listener == null) {
			owner.dismiss();
		}
		else {
			owner.dismiss();
			// Runs after dismiss, so the listener acts once the dialog has been dismissed.
			owner.listener.onClickTryAgain();
		}
	}
}
