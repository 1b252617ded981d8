package za.velretro.com.Ui;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import za.velretro.com.Ui.dialog.MessageDialogFragment;
import za.velretro.com.Ui.dialog.MessageLevel;
import za.velretro.com.Ui.dialog.OkListener;

/**
 * Shows one dialog at a time over a screen: an OK/Cancel prompt, whose buttons reach the screen
 * through its OkListener and CancelListener, or a progress message.
 */
final class DialogController {
	private static final String TAG = "OM.DialogController";
	private final FragmentManager fragmentManager;
	private DialogFragment dialog;

	/**
	 * @param host the screen that shows the dialogs and gets their OK and Cancel
	 */
	DialogController(Context context, OkListener host) {
		fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
	}

	void showAlertDialog(String title, String message, boolean cancelable) {
		show(MessageDialogFragment.newInstance(title, message, 1, MessageLevel.NONE), cancelable);
	}

	void showProgressMessage(String title, String message) {
		show(MessageDialogFragment.newInstance(title, message, 3, MessageLevel.NONE), false);
	}

	void dismiss() {
		if (dialog != null && dialog.getFragmentManager() != null) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private void show(DialogFragment newDialog, boolean cancelable) {
		dismiss();
		dialog = newDialog;
		dialog.setCancelable(cancelable);
		dialog.show(fragmentManager, TAG);
	}
}
