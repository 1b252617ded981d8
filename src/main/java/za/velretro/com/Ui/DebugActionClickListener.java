/*
 * Runs the debug menu action chosen by list index: export or import of the usage database on a
 * background task, or an immediate clear or consolidate. The running task is kept on the debug
 * activity, so a second import or export cannot start while one is still running.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import za.velretro.com.Util.DateUtils;
import za.velretro.com.service.ServiceLocator;

final class DebugActionClickListener implements DialogInterface.OnClickListener {

	final DebugActivity activity;

	DebugActionClickListener(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Only a task still in RUNNING state blocks; a finished task is simply replaced in
		// currentTask by the new one.
		if (activity.currentTask != null
				&& activity.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
			Toast.makeText(activity, "Import/export already in progress",
					Toast.LENGTH_SHORT).show();
		} else {
			switch (which) {
			case 0:
				activity.currentTask = new ExportDbTask(activity).execute();
				break;
			case 1:
				activity.currentTask = new ImportDbTask(activity).execute();
				break;
			case 2:
				ServiceLocator.getUsageHelper().clearDb();
				Toast.makeText(activity, "DB cleared", Toast.LENGTH_LONG).show();
				break;
			case 3:
				// Consolidation is keyed to today's date string from DateUtils.
				ServiceLocator.getUsageHelper().consolidate(
						DateUtils.getCurrentDateString());
				Toast.makeText(activity, "DB consolidated", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	}

}
