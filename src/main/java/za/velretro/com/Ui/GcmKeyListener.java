/*
 * Key listener for a dialog on the GCM screen: the back key dismisses the activity's dialog, if
 * there is one, and finishes the activity.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class GcmKeyListener implements DialogInterface.OnKeyListener {

    final GcmActivity activity;

    GcmKeyListener(GcmActivity activity) {
	this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	boolean keyMatch = false;

	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    keyMatch = true;
	    if (activity.dialog != null)
		activity.dialog.dismiss();
	    activity.finish();
	}

	// true consumes the back key; every other key keeps the default dialog handling.
	return keyMatch;
    }

}
