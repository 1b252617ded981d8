/*
 * DialogFragment that rebuilds its dialog from fragment arguments. newInstance stores a title,
 * message, dialog type and MessageLevel, and onCreateDialog reads them back. Type 1 gives OK and
 * Cancel buttons, type 2 a single OK button, and type 3 an indeterminate spinner; any other type
 * yields null. OK and Cancel clicks go to the host activity's OkListener or CancelListener when it
 * implements them, and otherwise just dismiss the fragment.
 */
package za.velretro.com.Ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import za.velretro.com.R;
import za.velretro.com.Util.StringUtils;

public class MessageDialogFragment extends DialogFragment {
	/**
	 * Null unless the host activity implements CancelListener.
	 */
	CancelListener cancelListener;
	OkListener okListener;

	// Factory Method
	public static MessageDialogFragment newInstance(String title, String text, int dialogType,
			MessageLevel messageLevel) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", text);
		args.putInt("dialogType", dialogType);
		args.putSerializable("MessageLevel", messageLevel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The casts fail quietly and leave the listener null, so the click handlers fall back to
		// dismiss().
		try {
			okListener = (OkListener) activity;
		} catch (ClassCastException e) {
			// do nothing
		}
		try {
			cancelListener = (CancelListener) activity;
		} catch (ClassCastException e) {
			// do nothing
		}
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String title = getArguments().getString("title");
		final String message = getArguments().getString("message");
		// getInt returns 0 when the key is missing, which lands in the default case and returns a
		// null dialog.
		final int dialogType = getArguments().getInt("dialogType");
		final MessageLevel messageLevel = (MessageLevel) getArguments().getSerializable("MessageLevel");

		AlertDialog dialog = null;

		switch (dialogType) {
		// Regular Dialog
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if (!StringUtils.isNullOrEmpty(title))
				builder.setTitle(title);
			builder.setMessage(message);
			// messageLevel must not be null here, because a switch on a null enum throws
			// NullPointerException; NONE adds no icon.
			switch (messageLevel) {
			case INFO:
				builder.setIcon(android.R.drawable.ic_dialog_info);
				break;
			case ERROR:
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				break;
			default:
				break;
			}

			builder.setPositiveButton(R.string.Ok, new OkClickListener(this));
			builder.setNegativeButton(R.string.Cancel, new CancelClickListener(this));

			dialog = builder.create(); // return the AlertDialog
			break;
		// Regular Message
		case 2:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			if (!StringUtils.isNullOrEmpty(title))
				dialogBuilder.setTitle(title);
			dialogBuilder.setMessage(message);
			switch (messageLevel) {
			case INFO:
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
				break;
			case ERROR:
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				break;
			default:
				break;
			}

			// A single OK button, handled by MessageOkClickListener with the same
			// listener-or-dismiss rule as type 1.
			dialogBuilder.setPositiveButton(R.string.Ok, new MessageOkClickListener(this));

			dialog = dialogBuilder.create(); // return the AlertDialog
			break;
		// Progress Dialog
		case 3:
			// ProgressDialog extends AlertDialog, so it can be returned through the same variable.
			ProgressDialog progressDialog = new ProgressDialog(getActivity()); // return
																				// this
																				// ProgressDialog
			dialog = progressDialog;
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// No buttons are added, so the spinner closes only by back press when cancelable, by
			// dismiss from code, or in onPause.
			progressDialog.setIndeterminate(true);
			break;

		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onPause() {
		// Any shown dialog is dismissed when the host pauses, so these dialogs do not outlast a
		// pause.
		setRetainInstance(false);
		dismiss();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
