/*
 * Dialog button listener whose onClick has an empty body, so pressing its button runs no code
 * here.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {

	final DebugActivity activity;
	
	NoopClickListener(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
