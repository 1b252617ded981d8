/*
 * Dialog button listener that finishes the GCM screen whichever button is pressed, ignoring the
 * which index.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

final class GcmFinishClickListener implements DialogInterface.OnClickListener {

	final GcmActivity activity;
	
	GcmFinishClickListener(GcmActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
