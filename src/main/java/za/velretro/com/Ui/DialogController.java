/*
 * Keeps at most one dialog open: each show method first dismisses the current dialog and then
 * stores the new one. Clicks on the alert's buttons come back to onClick, which routes them to the
 * callback.
 */
package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import za.velretro.com.R;

/**
 * Shows one dialog at a time for a screen: an OK/Cancel alert whose buttons go to the callback,
 * or a progress message that replaces it.
 */
final class DialogController implements DialogInterface.OnClickListener {
	private final Context context;
	private final DialogCallback callback;
	private Dialog dialog;

	DialogController(Context context, DialogCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	void showAlertDialog(String title, String message, boolean cancelable) {
		dismiss();
		dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(R.string.Ok, this)
				.setNegativeButton(R.string.Cancel, this)
				.show();
	}

	void showProgressMessage(String title, String message) {
		dismiss();
		// Indeterminate and not cancelable, so it stays until dismiss or another show call
		// replaces it.
		dialog = ProgressDialog.show(context, title, message, true, false);
	}

	void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so dismiss can be called any number of
		// times.
		dialog = null;
	}

	@Override
	public void onClick(DialogInterface clicked, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			callback.onClickOk();
		} else {
			callback.onClickCancel();
		}
	}
}
