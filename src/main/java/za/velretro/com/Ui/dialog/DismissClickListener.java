/*
 * Click handler for the activate-later dialog's button: it always dismisses the dialog first, then
 * calls onClickActivateLater on the dialog's listener when one is set.
 */
package za.velretro.com.Ui.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final ActivateLaterDialog dialog;

	DismissClickListener(ActivateLaterDialog activatelaterdialog) {
		dialog = activatelaterdialog;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		if (dialog.listener == null)
			dialog.dismiss();
		else {
			dialog.dismiss();
			dialog.listener.onClickActivateLater();
		}
	}
}
