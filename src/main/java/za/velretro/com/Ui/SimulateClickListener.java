/*
 * Sets the two simulation flags from a debug dialog choice, logs the chosen name, closes the
 * dialog and then kills the app's own process.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.Util.AppLogger;

final class SimulateClickListener implements DialogInterface.OnClickListener {

	final DebugActivity activity;
	final String[] simulateNames;

	SimulateClickListener(DebugActivity activity, String[] simulateNames) {
		this.activity = activity;
		this.simulateNames = simulateNames;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The index encodes two flags: 0 sets neither, 1 only the first, 2 only the second and 3
		// both; simulateNames must follow that order.
		ApplicationPrefs.getInstance(activity).simulate(
				which == 1 || which == 3, which == 2 || which == 3);
		AppLogger.i("OM.DebugActivity",
				"set SIMULATE: " + simulateNames[which]);
		dialog.dismiss();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
