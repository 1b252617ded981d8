package za.velretro.com.Ui.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import za.velretro.com.Util.AppLogger;

// helper methods for displaying dialog messages.

public class DialogHelper {
	/**
	 * Only one dialog is shown at a time. Every show method removes the previous dialog before
	 * showing the new one.
	 */
	private DialogFragment dialog; // cached dialog
	private FragmentManager fragmentManager;
	private String logTag = "OM.DialogHelper";

	public DialogHelper(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * Failures here are swallowed on purpose so that a stale or detached dialog never blocks the
	 * next one from showing.
	 */
	protected void removeExistingDialog() {
		try {
			if (dialog != null) {
				if (dialog.isRemoving() == false) {
					dialog.dismiss();
				}
			}

			//removes any existing instances of a dialog
				FragmentTransaction ft = fragmentManager.beginTransaction();
				Fragment prev = fragmentManager.findFragmentByTag(logTag);
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
		}
		catch(Exception e) {
			// Safe failure.
			// Since this is just a helper method, non essential alerts can fail silently.
		}
	}
	
	/**
	 * The cancelable argument controls the activate-later button, while the dialog itself is
	 * always made cancelable.
	 */
	protected DialogFragment showInvalidPinAlert(String title, String message, boolean cancelable) {
		try {
		removeExistingDialog();
		dialog = ActivateLaterDialog.newInstance(title, message, cancelable);
		dialog.setCancelable(true);
		dialog.show(fragmentManager, logTag);
		}
		catch(IllegalStateException e) {
			// Safe failure.
			// Since this is just a helper method, non essential alerts can fail silently.
			AppLogger.e(logTag, "IllegalStateException: " + e.getMessage());
		}
		// The return value may be the new dialog even if showing it failed with
		// IllegalStateException, for example after the state was saved.
		return dialog; // so that activities can know when the dialog has been dismissed.
	}	
	

	public DialogFragment showOkAlert(String title, String message, boolean cancelable, MessageLevel messageLevel) {

		try {
			removeExistingDialog();
			dialog = MessageDialogFragment.newInstance(title, message, 2, messageLevel);
			dialog.setCancelable(cancelable);
			dialog.show(fragmentManager, logTag);
		} catch (IllegalStateException e) {
			// Safe failure.
			// Since this is just a helper method, non essential alerts can fail silently.
			AppLogger.e(logTag, "IllegalStateException: " + e.getMessage());
		}
		return dialog; // so that activities can know when the dialog has been
						// dismissed.
	}

	public DialogFragment showProgressMessage(String title, String message, boolean cancelable) {
		try {
			removeExistingDialog();
			dialog = MessageDialogFragment.newInstance(title, message, 3, MessageLevel.NONE);
			dialog.setCancelable(cancelable);
			dialog.show(fragmentManager, logTag);
		} catch (IllegalStateException e) {
			// Safe failure.
			// Since this is just a helper method, non essential alerts can fail silently.
			AppLogger.e(logTag, "IllegalStateException: " + e.getMessage());
		}
		return dialog; // so that activities can know when the dialog has been
						// dismissed.
	}
}
