/*
 * Applies the log level picked from a debug dialog list to the running logger and to stored
 * settings, then closes the dialog.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.config.SettingsManager;
import za.velretro.com.Util.AppLogger;

final class LogLevelClickListener implements DialogInterface.OnClickListener {

    final DebugActivity activity;
    final String[] levelNames;

    LogLevelClickListener(DebugActivity activity, String[] levelNames) {
	this.activity = activity;
	this.levelNames = levelNames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// The list index is offset by 2, so index 0 becomes level 2 and index 3 becomes level 5;
	// levelNames must follow the same order as the list.
	AppLogger.setLogLevel(which + 2);
	SettingsManager.getInstance(activity.getApplicationContext()).setLogLevel(
		which + 2);
	AppLogger.i("OM.DebugActivity", "set LOGLEVEL " + levelNames[which]);
	dialog.dismiss();
    }

}
