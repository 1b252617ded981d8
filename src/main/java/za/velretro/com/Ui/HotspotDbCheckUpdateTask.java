/*
 * Checks whether a newer offline hotspot database exists by sending a GET and comparing the
 * server's X-Md5-Sum header with the checksum kept in SettingsManager. onPreExecute shows a
 * progress bar and disables the status and delete buttons, doInBackground does the network call,
 * and onPostExecute restores the buttons and picks one of three outcomes. A changed checksum is
 * stored at once and leads to a FILE_MODIFIED message on the activity's handler plus a false
 * offline-DB broadcast. A failed request leads to a network-error notice, and an unchanged
 * checksum shows a "no updates" dialog. The task reads and writes fields of the activity it holds.
 */
package za.velretro.com.Ui;

import android.os.AsyncTask;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.SettingsManager;

final class HotspotDbCheckUpdateTask extends AsyncTask<String, Integer, Boolean> {
    final HotspotDownloadActivity activity;
    /**
     * Starts true and is cleared only once a response below 400 has been handled. Any exception, a
     * -1 code or a 4xx/5xx status therefore leaves it set, and onPostExecute reports a network
     * error rather than "no update".
     */
    private boolean responseFailed;

    private HotspotDbCheckUpdateTask(final HotspotDownloadActivity activity) {
        this.activity = activity;
        this.responseFailed = true;
    }

    // Package-visible entry point to the private constructor.
    HotspotDbCheckUpdateTask(final HotspotDownloadActivity activity, final byte marker) {
        this(activity);
    }

    @Override
    protected final Boolean doInBackground(final String... strings) {
        HttpURLConnection connection = null;
        boolean updateAvailable = false;
        try {
            // Sets a process-wide system property rather than an option on this connection; the -1
            // branch below logs when it seems not to have taken effect.
            System.setProperty("http.keepAlive", "false");
            // Only the first argument is used as the URL; executing with none throws
            // ArrayIndexOutOfBoundsException, which the IndexOutOfBoundsException handler turns
            // into a false result.
            final URL url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Asks the server for an uncompressed body.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            final int response = connection.getResponseCode();
            AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"response = " + response});
            // -1 means the reply was not valid HTTP; nothing is compared and responseFailed stays
            // true.
            if (response == -1) {
                AppLogger.e("OM.HotspotDownloadActivity", new Object[]{"HttpURLConnection.getResponseCode() = -1! System.setProperty() doesn't work."});
            } else if (response < 400) {
                final String currentMd5sum = connection.getHeaderField("X-Md5-Sum");
                AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"current md5sum = " + currentMd5sum});
                final String lastMd5sum = SettingsManager.getInstance(this.activity.appContext).getLastOfflineDlMd5sum();
                AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"last md5sum = " + lastMd5sum});
                // The new checksum is saved here, before any download, so a second check finds the
                // two equal and reports no update. Because equals is called on the stored value, a
                // missing header (null) also takes this branch.
                if (!lastMd5sum.equals(currentMd5sum)) {
                    SettingsManager.getInstance(this.activity.appContext).setLastOfflineDlMd5sum(currentMd5sum);
                    this.responseFailed = false;
                    updateAvailable = true;
                } else {
                    this.responseFailed = false;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("IndexOutOfBoundsException %s", e.getMessage()));
            e.printStackTrace();
            updateAvailable = false;
        } catch (FileNotFoundException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("FileNotFoundException %s", e.getMessage()));
            e.printStackTrace();
            updateAvailable = false;
        } catch (ProtocolException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("ProtocolException %s", e.getMessage()));
            e.printStackTrace();
            updateAvailable = false;
        } catch (NullPointerException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("NullPointerException %s", e.getMessage()));
            e.printStackTrace();
            updateAvailable = false;
        } catch (IllegalStateException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("IllegalStateException %s", e.getMessage()));
            e.printStackTrace();
            updateAvailable = false;
        } catch (IOException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("IOException %s", e.getMessage()));
            e.printStackTrace();
            updateAvailable = false;
        } catch (Exception e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("Exception %s", e.getMessage()));
            e.printStackTrace();
            updateAvailable = false;
        } finally {
            // Runs on success and on every exception path, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return updateAvailable;
    }

    @Override
    protected final void onPostExecute(final Boolean b) {
        AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"HotspotDBCheckUpdateTask result =" + b});
        this.activity.checkUpdateProgressBar.setVisibility(View.GONE);
        this.activity.statusButton.setTextColor(this.activity.getResources().getColor(R.color.white));
        this.activity.statusButton.setEnabled(true);
        this.activity.statusButton.setBackgroundResource(R.drawable.active_button);
        this.activity.deleteButton.setTextColor(this.activity.getResources().getColor(R.color.white));
        this.activity.deleteButton.setEnabled(true);
        this.activity.deleteButton.setBackgroundResource(R.drawable.active_button);
        if (b) {
            this.activity.handler.sendEmptyMessage(HotspotEvent.FILE_MODIFIED.ordinal());
            HotspotDownloadActivity.broadcastOfflineDbStatus(false);
        } else if (this.responseFailed) {
            AppLogger.e("OM.HotspotDownloadActivity", new Object[]{"HotspotDBCheckUpdateTask failed because of the responseCode"});
            this.activity.notifyNetworkError();
        } else {
            AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"HotspotDBCheckUpdateTask failed because of no update available"});
            HotspotUtils.displayNoRecordDialog(this.activity.activityContext, this.activity.handler, "", this.activity.getResources().getString(R.string.no_updates_available));
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Held at a fixed 50 because this task never publishes progress.
        this.activity.checkUpdateProgressBar.setProgress(50);
        this.activity.checkUpdateProgressBar.setVisibility(View.VISIBLE);
        this.activity.statusButton.setEnabled(false);
        this.activity.statusButton.setTextColor(this.activity.getResources().getColor(R.color.hsf_light_txt_color));
        this.activity.statusButton.setBackgroundResource(R.drawable.disabled_button);
        this.activity.deleteButton.setEnabled(false);
        this.activity.deleteButton.setTextColor(this.activity.getResources().getColor(R.color.hsf_light_txt_color));
        this.activity.deleteButton.setBackgroundResource(R.drawable.disabled_button);
    }
}
