/*
 * Dialog button listener for the debug screen; on click it only queries the length of the
 * activity's input text, whichever button was pressed.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

final class LengthCheckClickListener implements DialogInterface.OnClickListener {

	final DebugActivity activity;

	LengthCheckClickListener(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.inputText.length();
	}

}
