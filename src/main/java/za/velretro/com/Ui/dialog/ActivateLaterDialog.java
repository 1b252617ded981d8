/*
 * Builds an alert dialog whose positive button retries activation and whose optional negative
 * button dismisses it. The factory stores the title, message and flag in the fragment arguments,
 * and onCreateDialog reads them back. The hosting activity must implement DialogActionListener,
 * which the try-again handler calls.
 */
package za.velretro.com.Ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import za.velretro.com.R;
import za.velretro.com.Util.StringUtils;

/**
 * Dialog box that allows the user to try inputting an activation code again OR delay activation
 * until later.
 */

public final class ActivateLaterDialog extends MessageDialogFragment {
	/**
	 * Set from the host activity in onAttach and read by TryAgainClickListener.
	 */
	public DialogActionListener listener;
	

	public static MessageDialogFragment newInstance(String title, String text, boolean showActivateLater) {
		ActivateLaterDialog fragment = new ActivateLaterDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", text);
		args.putBoolean("show_activate_later", showActivateLater);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public final void onAttach(Activity activity) {
		try {
			listener = (DialogActionListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity, so a host without DialogActionListener
			// fails at attach time.
			throw new ClassCastException(activity.toString() + " must implement listener");
		}
		// The parent onAttach also fills okListener and cancelListener if the activity implements
		// those interfaces.
		super.onAttach(activity);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		// The parent reads a dialogType of 0 from these arguments and returns null, so its result
		// is not used here.
		super.onCreateDialog(savedInstanceState);

		// Defaults to true if the key is absent, though newInstance always writes it.
		boolean showActivateLater = getArguments().getBoolean("show_activate_later", true);
		final String title;
		final String message;

		title = getArguments().getString("title");
		message = getArguments().getString("message");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (!StringUtils.isNullOrEmpty(title)) {
			builder.setTitle(title);
		}

		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setPositiveButton(R.string.try_again, new TryAgainClickListener(this));

		// Without the flag, only the try-again button is offered.
		if (showActivateLater == true) {
			builder.setNegativeButton(R.string.no_account_title, new DismissClickListener(this));
		}
		return builder.create();
	}
}
