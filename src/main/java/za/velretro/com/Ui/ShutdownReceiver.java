/*
 * Broadcast receiver for the download screen that reacts to the device shutting down: it cancels
 * any running download task and sets the first-offline-download-after-power-on flag in
 * SettingsManager. An intent without an action is only logged, and any other action is logged and
 * ignored.
 */
package za.velretro.com.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.SettingsManager;

final class ShutdownReceiver extends BroadcastReceiver {
    final HotspotDownloadActivity activity;

    ShutdownReceiver(HotspotDownloadActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            AppLogger.info("OM.HotspotDownloadActivity", "no action specified in the intent");
        } else {
            AppLogger.info("OM.HotspotDownloadActivity", new StringBuilder("Received intent ").append(action).toString());
            if (action.equals("android.intent.action.ACTION_SHUTDOWN")) {
                if (this.activity.downloadTask != null) {
                    this.activity.downloadTask.cancel(true);
                }
                // Set even when no download was running.
                SettingsManager.getInstance(context).setFirstOfflineDLAfterPowerOn(true);
            }
        }
        return;
    }
}
