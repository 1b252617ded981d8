package za.velretro.com.Ui;

import android.os.AsyncTask;

import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ResultState;

/**
 * Loads the bundled profile off the UI thread and reports to the callback whether it loaded.
 */
final class DatabaseTask extends AsyncTask<ProvisionManager, Void, Boolean> {
	private final TaskCallback callback;

	DatabaseTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(ProvisionManager... managers) {
		// Only the first manager is used. An execute call with none throws here.
		ProvisionManager provisionManager = managers[0];
		provisionManager.loadFromBundle();
		// True only when the bundle state is SUCEEDED after the load.
		return provisionManager.getBundleState() == ResultState.SUCEEDED;
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		// Runs on the UI thread.
		callback.onTaskComplete(loaded);
	}
}
