/*
 * Imports usage data on a background thread, then shows a toast with the counts reported for the
 * two usage tables.
 */
package za.velretro.com.Ui;

import android.os.AsyncTask;
import android.widget.Toast;

import za.velretro.com.service.ServiceLocator;

final class ImportDbTask extends AsyncTask<Object, Object, Object> {

	final DebugActivity activity;
	private int[] counts;

	ImportDbTask(DebugActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
		// The array is read in onPostExecute after this returns; only its first two entries are
		// shown.
		counts = ServiceLocator.getUsageHelper().importDb();
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Toast.makeText(activity, 
				String.format("Imported\n%d usage_by_app\n%d usage_by_network", 
				counts[0], counts[1]),
				Toast.LENGTH_LONG).show();
		super.onPostExecute(result);
	}
}
