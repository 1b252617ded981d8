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
                // access$1300 gates every action except pause; when it returns false, nothing
                // happens.
                if (HotspotDownloadActivity.access$1300(this.activity)) {
                    this.activity.downloadStatus = DownloadState.PAUSE;
                    this.activity.updateViewsForStatus();
                    HotspotDownloadActivity.access$1500(this.activity);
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
                if (HotspotDownloadActivity.access$1300(this.activity)) {
                    this.activity.extractPollTask = new HotspotDbCheckUpdateTask(this.activity, (byte) 0);
                    String path = HotspotDownloadActivity.access$500("All");
                    this.activity.extractPollTask.execute(new String[]{path});
                }
                break;
            case START:
                if (HotspotDownloadActivity.access$1300(this.activity)) {
                    this.activity.updateViewsForStatus();
                    // A new start removes any partial zip before downloading again.
                    HotspotDownloadActivity.deleteFileQuietly(new StringBuilder(String.valueOf(this.activity.databasePath)).append("hotspots.db.zip").toString());
                    HotspotDownloadActivity.access$1500(this.activity);
                }
                break;
            default:
                break;
        }
        return;
    }
}
