package za.velretro.com.Ui;

import android.view.View;

import za.velretro.com.R;
import za.velretro.com.config.SettingsManager;

/**
 * Acts on the offline download button according to downloadStatus; the status names the action the
 * button performs.
 */
final class OfflineDownloadButtonListener implements View.OnClickListener {
    final HotspotDownloadActivity activity;

    OfflineDownloadButtonListener(HotspotDownloadActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void onClick(View view) {
        // Any click clears the pending upgrade flag before the status switch.
        if (SettingsManager.getInstance(this.activity.appContext).getOfflineDLUpgradeStatus()) {
            SettingsManager.getInstance(this.activity.appContext).setOfflineDLUpgradeStatus(false);
        }
        switch (this.activity.downloadStatus) {
            case RESUME:
                // checkNetwork gates every action except pause; when it returns false, nothing
                // happens.
                if (HotspotDownloadActivity.checkNetwork(this.activity)) {
                    this.activity.downloadStatus = DownloadState.PAUSE;
                    this.activity.updateViewsForStatus();
                    HotspotDownloadActivity.startDownload(this.activity);
                }
                break;
            case PAUSE:
                // Pause cancels the task and disables the button, so the resume state is not set
                // here.
                if (this.activity.downloadTask != null) {
                    this.activity.downloadTask.cancel(true);
                }
                this.activity.statusButton.setText(this.activity.getResources().getString(R.string.offline_resume));
                this.activity.statusButton.setTextColor(this.activity.getResources().getColor(R.color.hsf_light_txt_color));
                this.activity.statusButton.setEnabled(false);
                this.activity.statusButton.setBackgroundResource(R.drawable.disabled_button);
                break;
            case DONE:
                if (HotspotDownloadActivity.checkNetwork(this.activity)) {
                    this.activity.extractPollTask = new HotspotDbCheckUpdateTask(this.activity, (byte) 0);
                    String path = HotspotDownloadActivity.getHotspotDownloadUri("All");
                    this.activity.extractPollTask.execute(new String[]{path});
                }
                break;
            case START:
                if (HotspotDownloadActivity.checkNetwork(this.activity)) {
                    this.activity.updateViewsForStatus();
                    // A new start removes any partial zip before downloading again.
                    HotspotDownloadActivity.deleteFileQuietly(new StringBuilder(String.valueOf(this.activity.databasePath)).append("hotspots.db.zip").toString());
                    HotspotDownloadActivity.startDownload(this.activity);
                }
                break;
            default:
                break;
        }
        return;
    }
}
