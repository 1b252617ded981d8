/*
 * Runs the activity's extractDatabaseZip off the UI thread after a download, with the state set to
 * EXTRACT while it works. On success it sets DONE and broadcasts true. It also persists the status
 * and finish time, shows a toast, and turns offline data on when activity.notified is set. On
 * failure it hands over to the handler's pollExtractStatus.
 */
package za.velretro.com.Ui;

import android.os.AsyncTask;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.SettingsManager;

final class HotspotDbExtractTask extends AsyncTask<Void, Void, Boolean> {
    final HotspotDownloadActivity activity;

    private HotspotDbExtractTask(final HotspotDownloadActivity activity) {
        this.activity = activity;
    }

    // Package-visible entry point to the private constructor.
    HotspotDbExtractTask(final HotspotDownloadActivity activity, final byte marker) {
        this(activity);
    }

    @Override
    protected final Boolean doInBackground(final Void... array) {
        return this.activity.extractDatabaseZip();
    }

    /**
     * Overrides AsyncTask.onPostExecute despite the missing annotation, since the signature
     * matches Result = Boolean; runs on the UI thread.
     */
    protected final void onPostExecute(final Boolean b) {
        AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"HotspotDBExtractTask result =" + b});
        if (b) {
            this.activity.downloadStatus = DownloadState.DONE;
            HotspotDownloadActivity.broadcastOfflineDbStatus(true);
            SettingsManager.getInstance(this.activity.appContext).setLastOfflineDLStatus(this.activity.downloadStatus.ordinal());
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.activity.activityContext, this.activity.getResources().getString(R.string.download_success), 0).show();
            // Whole seconds by integer division: 125400 ms logs 125.
            AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"Download time = " + (System.currentTimeMillis() - this.activity.lastDownloadStartTime) / 1000L});
            final Date date = new Date();
            // Formatted with the default locale and time zone, with the hour on a 24-hour clock.
            this.activity.lastDownloadedTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
            SettingsManager.getInstance(this.activity.appContext).setLastOfflineDLedTime(this.activity.lastDownloadedTime);
            if (this.activity.notified) {
                this.activity.offlineDataSettings.setHotspotOfflineDataOn(true);
            }
            this.activity.updateViewsForStatus();
        } else {
            AppLogger.e("OM.HotspotDownloadActivity", new Object[]{"HotspotDBExtractTask failed!"});
            // On failure the state stays EXTRACT and is not persisted here.
            this.activity.handler.pollExtractStatus();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.downloadStatus = DownloadState.EXTRACT;
        this.activity.updateViewsForStatus();
    }
}
