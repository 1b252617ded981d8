/*
 * Dumps the usage database on a background thread and then shows a toast with the three counts the
 * dump returned.
 */
package za.velretro.com.Ui;

import android.os.AsyncTask;
import android.widget.Toast;

import za.velretro.com.service.ServiceLocator;

final class ExportDbTask extends AsyncTask<Object, Object, Object> {

	final DebugActivity activity;
	private int[] counts;
	
	ExportDbTask(DebugActivity activity) {
		this.activity = activity;
	}
	@Override
	protected final Object doInBackground(Object... arg0) {
		// counts is written here and read in onPostExecute, which runs afterwards on the UI thread
		// and shows the first three entries.
		counts = ServiceLocator.getUsageHelper().dumpDb();
		return null;
	}
	@Override
	protected final void onPostExecute(Object result) {
		Toast.makeText(activity, 
				String.format("Exported\n%d usage_by_app\n%d usage_by_network\n%d recent_connections",
				counts[0], counts[1], counts[2]),
				Toast.LENGTH_LONG).show();
		super.onPostExecute(result);
	}
}
