/*
 * Drives the download, extraction and on/off switch of an offline hotspot database kept as
 * "hotspots.db.zip" and "hotspots.db" in the app's databases directory. Progress is tracked as a
 * DownloadState plus a percentage, both persisted through SettingsManager, so they survive leaving
 * the screen. onResume restores them, reconciles them with which files exist on disk, redraws the
 * views through updateViewsForStatus and registers a shutdown receiver, which onPause must
 * unregister. Static helpers take the activity as a parameter so listeners, tasks and the handler
 * can start a download, report failures or reset the state through the activity's fields.
 */
package za.velretro.com.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import za.velretro.com.R;
import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotUrls;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.MemoryUtil;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.Switch;
import za.velretro.com.Util.ZipUtil;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.events.OMHotspotOfflineDBStatusEvent;

/**
 * Holds the screen state shared by its listeners, tasks and handler; downloadStatus stays null
 * until onResume sets it, so view updates must not run before then.
 */
public class HotspotDownloadActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    private final int connectTimeoutMs = 5000;
    private final int downloadTimeoutMs = 120000;
    boolean notified = false;
    Context appContext;
    Context activityContext;
    TextView percentageTv;
    /**
     * Completed share of the download, shown as a percent; saved in onPause and onStop and reset
     * to 0 whenever the START view is drawn.
     */
    int downloadPercentage;
    /**
     * contains whether we are at start or resume or pause or done or extract
     */
    DownloadState downloadStatus;
    Button statusButton;
    Button deleteButton;
    HotspotDbDownloadTask downloadTask;
    HotspotDbCheckUpdateTask extractPollTask;
    /**
     * Ends with a slash, so file names such as "hotspots.db" are appended to it directly.
     */
    String databasePath;
    String lastDownloadedTime;
    /**
     * Wall-clock time in milliseconds, set each time startDownload runs.
     */
    long lastDownloadStartTime;
    /**
     * Initialized with the object, before onCreate, from App.getContext() rather than from this
     * activity.
     */
    SettingsManager offlineDataSettings = SettingsManager.getInstance(App
            .getContext());
    /**
     * Read from the launch intent; when the DONE view is drawn it turns offline data on once and
     * is then cleared.
     */
    private boolean launchFromFilter = false;
    private ImageView cloudImage;
    private ProgressBar extractProgressBar;
    ProgressBar checkUpdateProgressBar;
    private TextView lastDownloadedTv;
    private LinearLayout offlineDataLayout;
    private Switch offlineSwitch;
    private boolean offlineDataOn = false;
    /**
     * Read from the launch intent; consumed once in onResume to start the download as if the
     * status button were tapped.
     */
    private boolean startToDownload = false;
    /**
     * Receives the network error messages and runs the extraction polling.
     */
    HotspotDownloadHandler handler = new HotspotDownloadHandler(this, (byte) 0);
    /**
     * Registered on the application context in onResume and unregistered in onPause, so each pause
     * must follow a resume that registered it.
     */
    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);

    @Override
    public void onBackPressed() {
        AppLogger.debug("OM.HotspotDownloadActivity", "onBackPressed()");
        // Cancels with interruption so a running download stops before the screen closes.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the offline switch is handled; its new state is written straight to settings.
        switch (buttonView.getId()) {
            case R.id.switch_offline: {
                if (isChecked) {
                    AppLogger.debug("OM.HotspotDownloadActivity", "switch_offline is checked");
                    offlineDataOn = true;
                } else {
                    AppLogger.debug("OM.HotspotDownloadActivity", "switch_offline is unchecked");
                    offlineDataOn = false;
                }
                offlineDataSettings.setHotspotOfflineDataOn(offlineDataOn);
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotspot_download);
        // The application context is used for settings, file paths and the shutdown receiver; the
        // activity itself is kept separately for dialogs and toasts.
        appContext = getApplicationContext();
        activityContext = this;

        // With no extras both launch flags keep their false defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            launchFromFilter = bundle.getBoolean("launch_from_filter");
            startToDownload = bundle.getBoolean("start_to_download");
        }
        // For example, dataDir "/data/x" gives "/data/x/databases/", and the archive is then
        // "/data/x/databases/hotspots.db.zip".
        databasePath = appContext.getApplicationInfo().dataDir + "/databases/";
        AppLogger.debug("OM.HotspotDownloadActivity", "mDatabasePath:" + databasePath);
        percentageTv = (TextView) this.findViewById(R.id.percentageTv);
        cloudImage = (ImageView) this.findViewById(R.id.cloudImage);
        extractProgressBar = (ProgressBar) this
                .findViewById(R.id.progressbar_extract);
        checkUpdateProgressBar = (ProgressBar) this
                .findViewById(R.id.progressbar_checkupdate);
        lastDownloadedTv = (TextView) this.findViewById(R.id.last_downloaded);

        statusButton = (Button) this.findViewById(R.id.statusBtn);
        deleteButton = (Button) this.findViewById(R.id.deleteBtn);

        statusButton.setOnClickListener(new OfflineDownloadButtonListener(this));
        deleteButton.setOnClickListener(new DeleteButtonListener(this));

        offlineDataLayout = (LinearLayout) this
                .findViewById(R.id.hotspot_offline_data_layout);
        offlineSwitch = (Switch) this.findViewById(R.id.switch_offline);
        offlineSwitch.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        AppLogger.debug("OM.HotspotDownloadActivity", "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppLogger.debug("OM.HotspotDownloadActivity", "onPause()");
        // The state is stored as its ordinal, so onResume can map it back through values();
        // reordering DownloadState's constants would change what stored values mean.
        SettingsManager.getInstance(appContext).setOfflineDLFinishPercentage(downloadPercentage);
        SettingsManager.getInstance(appContext).setLastOfflineDLStatus(
                downloadStatus.ordinal());
        // Pairs with the registration in onResume.
        appContext.unregisterReceiver(shutdownReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug("OM.HotspotDownloadActivity", "onResume()");
        downloadPercentage = SettingsManager.getInstance(appContext)
                .getOfflineDLFinishPercentage();
        int status = SettingsManager.getInstance(appContext)
                .getLastOfflineDLStatus();
        // The stored int must be a valid ordinal, or the array lookup throws.
        downloadStatus = DownloadState.values()[status];
        lastDownloadedTime = SettingsManager.getInstance(appContext)
                .getLastOfflineDLedTime();

        // Index 0 holds the zip size and index 1 the db size; a missing file counts as 0.
        long[] dbFilesSize = getDatabaseFileSizes();

        // The four size checks below are mutually exclusive, so at most one of them overrides the
        // restored state.
        if (dbFilesSize[0] == 0 && dbFilesSize[1] == 0) {
            // zip and db files are missing means no files downloaded.
            // set to START.
            downloadStatus = DownloadState.START;
        }
        // Only the first visit after power-on changes the state: for example, with a stored PAUSE
        // and only the zip present the state becomes RESUME, while a stored EXTRACT stays EXTRACT
        // and extraction is restarted. On later visits the restored state is kept as is.
        if (dbFilesSize[0] > 0 && dbFilesSize[1] == 0 &&
                SettingsManager.getInstance(appContext).getFirstOfflineDLAfterPowerOn()) {
            // zip file exists but db file is missing: resume the download,
            // or finish the extraction if that was the last state
            if (downloadStatus != DownloadState.EXTRACT) {
                downloadStatus = DownloadState.RESUME;
            } else {
                new HotspotDbExtractTask(this, (byte) 0).execute();
            }
            // Cleared so this recovery happens once per power-on.
            SettingsManager.getInstance(appContext).setFirstOfflineDLAfterPowerOn(false);
        }

        if (dbFilesSize[0] == 0 && dbFilesSize[1] > 0){
            // db file exists but zip file is missing
            // after an upgrade start over, otherwise set DONE status
            AppLogger.debug("OM.HotspotDownloadActivity", "getOfflineDLUpgradeStatus() = " + SettingsManager.getInstance(appContext).getOfflineDLUpgradeStatus());
            // The upgrade flag decides whether an existing database is kept as finished or
            // downloaded again.
            boolean isUpgrade = SettingsManager.getInstance(appContext).getOfflineDLUpgradeStatus();
            if (isUpgrade) {
                downloadStatus = DownloadState.START;
            }
            else {
                downloadStatus = DownloadState.DONE;
            }
        }

        // Both files present only logs; the restored state is kept unchanged.
        if (dbFilesSize[0] > 0 && dbFilesSize[1] > 0) {
            // somehow both exist, this is an error
            AppLogger
                    .error("OM.HotspotDownloadActivity",
                            "Both files exist, this should not happen!");
        }
        // Redrawn after reconciliation so the buttons match the final state; in START this also
        // writes 0 percent and START back to settings.
        updateViewsForStatus();
        AppLogger.info("OM.HotspotDownloadActivity", "registerBroadcastReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        // Only device shutdown is listened for.
        appContext.registerReceiver(shutdownReceiver, intentFilter);
        AppLogger.info("OM.HotspotDownloadActivity", "mDownloadStatus=" + downloadStatus);
        AppLogger.info("OM.HotspotDownloadActivity", "mFinishDLPercentage=" + downloadPercentage);
        AppLogger.info("OM.HotspotDownloadActivity", "mLastDownloadedTimeString=" + lastDownloadedTime);
        // EXTRACT can be resumed into, so polling restarts here to notice when extraction
        // finishes.
        if (downloadStatus == DownloadState.EXTRACT) {
            // poll
            handler.pollExtractStatus();
        }
        if (downloadStatus == DownloadState.DONE) {
            // updateViewsForStatus has already handled launchFromFilter for DONE, so this reads
            // back the setting it left behind.
            offlineDataLayout.setVisibility(View.VISIBLE);
            // show the offline data switch ON when entering the page from OM.
            if (launchFromFilter) {
                offlineDataSettings.setHotspotOfflineDataOn(true);
                launchFromFilter = false;
            }
            offlineDataOn = offlineDataSettings.isHotspotOfflineDataOn();
            offlineSwitch.setChecked(offlineDataOn);
        }
        // The flag is cleared before the click so a later resume does not start the download
        // again; in DONE nothing is started.
        if (startToDownload && downloadStatus != DownloadState.DONE) {
            this.startToDownload = false;
            // performClick runs the status button's listener exactly as a tap would.
            statusButton.performClick();
        }
    }

    @Override
    protected void onStop() {
        AppLogger.debug("OM.HotspotDownloadActivity", "onStop()");
        super.onStop();
        // Any running download stops when the screen is no longer visible.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        // disable resume and remember to enable resume next time entering
        // the screen.
        if (downloadStatus == DownloadState.PAUSE) {
            downloadStatus = DownloadState.RESUME;
            statusButton.setText(getResources().getString(
                    R.string.offline_resume));
            statusButton.setTextColor(getResources().getColor(
                    R.color.hsf_light_txt_color));
            statusButton.setEnabled(false);
            statusButton.setBackgroundResource(R.drawable.disabled_button);
            SettingsManager.getInstance(appContext).setOfflineDLFinishPercentage(
                    downloadPercentage);
            SettingsManager.getInstance(appContext).setLastOfflineDLStatus(
                    downloadStatus.ordinal());
        }
    }

    /*****************************************************************
     *  following are helper methods
     ****************************************************************/

    /**
     * formats the integer passed as the argument to a string followed by a '%' sign
     */
    static String formatPercent(int percent) {
        // For example, 42 gives "42 %".
        return Integer.toString(percent) + " %";
    }

    /**
     * sends a network error message to the handler
     */
    final void notifyNetworkError() {
        // arg1 tells the handler whether the device has no connection (1000) or the error came
        // despite a connection (0).
        Message msg;
        msg = new Message();
        msg.what = HotspotEvent.NETWORK_ERROR_TYPE.ordinal();
        if (HotspotUtils.checkInternetConnection(appContext) == false) {
            msg.arg1 = 1000;
        } else {
            msg.arg1 = 0;
        }
        handler.sendMessage(msg);
    }

    static String getHotspotDownloadUri(String region) {
        // Delegates to HotspotUrls with the given region.
        return HotspotUrls.getHotspotDownloadURI(region);
    }

    static void broadcastOfflineDbStatus(boolean enabled) {
        // Tells event subscribers whether the offline database is enabled.
        EventCenter.getInstance().broadcast(new OMHotspotOfflineDBStatusEvent(enabled));
    }

    /**
     * returns true if there is an internet connection, otherwise reports a network error
     */
    static boolean checkNetwork(HotspotDownloadActivity activity) {
        boolean connected;
        // On failure the error message is queued to the handler before false is returned.
        if (!HotspotUtils.checkInternetConnection(activity.appContext)) {
            activity.notifyNetworkError();
            connected = false;
        } else {
            connected = true;
        }
        return connected;
    }

    static void startDownload(HotspotDownloadActivity activity) {
        AppLogger.debug("OM.HotspotDownloadActivity", "startDownload.");
        activity.lastDownloadStartTime = System.currentTimeMillis();
        // When MemoryUtil.freeMemory() reports less than 500, a dialog is shown instead of
        // downloading.
        if (MemoryUtil.freeMemory() < 500L) {
            HotspotUtils.displayNoRecordDialog(activity.activityContext, activity.handler, "",
                    activity.getResources().getString(R.string.no_enough_memory));
            // A paused download is moved back to RESUME so the user can retry from the same
            // percentage.
            if (activity.downloadStatus == DownloadState.PAUSE) {
                activity.downloadStatus = DownloadState.RESUME;
                activity.updateViewsForStatus();
            }
        } else {
            // Any existing database is removed before the new archive arrives, so onResume sees at
            // most the zip while the download runs.
            deleteFileQuietly(activity.databasePath + "hotspots.db");
            activity.downloadTask = new HotspotDbDownloadTask(activity, (byte) 0);
            String hotspotDownloadURI = HotspotUrls.getHotspotDownloadURI("All");
            // The task receives a single URL, always for the "All" region.
            activity.downloadTask.execute(new String[]{hotspotDownloadURI});
        }
    }

    /**
     * removes partial files and goes back to the start state
     */
    static void onDownloadFailed(HotspotDownloadActivity activity) {
        Toast.makeText(activity.activityContext, R.string.download_failed, Toast.LENGTH_SHORT).show();
        // Removing both files makes onResume find both sizes at 0, which also maps to START.
        deleteFileQuietly(activity.databasePath + "hotspots.db.zip");
        deleteFileQuietly(activity.databasePath + "hotspots.db");
        activity.downloadStatus = DownloadState.START;
        activity.updateViewsForStatus();
    }

    final long[] getDatabaseFileSizes() {
        // Both sizes default to 0 when a file does not exist.
        long[] sizes = {0, 0};
        File dbZipFile = new File(databasePath
                + "hotspots.db.zip");
        File dbFile = new File(databasePath + "hotspots.db");
        if (dbZipFile.exists()) {
            sizes[0] = dbZipFile.length();
        }
        if (dbFile.exists()) {
            sizes[1] = dbFile.length();
        }
        return sizes;
    }

    final void updateViewsForStatus() {
        // Must run after downloadStatus is set, since switching on null throws. Only the START
        // branch writes to settings; the others only change views and fields.
        switch (downloadStatus) {
            case START:
                percentageTv.setText(formatPercent(0));
                downloadPercentage = 0;
                SettingsManager.getInstance(appContext).setOfflineDLFinishPercentage(downloadPercentage);
                SettingsManager.getInstance(appContext).setLastOfflineDLStatus(downloadStatus.ordinal());
                statusButton.setText(getResources().getString(
                        R.string.offline_download));
                // Set enabled state, background and textColor of status button.
                statusButton.setTextColor(getResources().getColor(
                        R.color.white));
                statusButton.setEnabled(true);
                statusButton.setBackgroundResource(R.drawable.active_button);
                // Set enabled state, background and textColor of delete button.
                deleteButton.setEnabled(false);
                deleteButton.setTextColor(getResources().getColor(
                        R.color.hsf_light_txt_color));
                deleteButton.setBackgroundResource(R.drawable.disabled_button);
                // START is the only state drawn with the start cloud image.
                cloudImage.setBackgroundResource(R.drawable.cloud_start);
                lastDownloadedTv.setVisibility(View.GONE);
                offlineDataLayout.setVisibility(View.GONE);
                extractProgressBar.setVisibility(View.GONE);
                break;
            case RESUME:
                percentageTv.setText(formatPercent(downloadPercentage));
                statusButton.setText(getResources().getString(
                        R.string.offline_resume));
                // Set enabled state, background and textColor of status button.
                statusButton.setTextColor(getResources().getColor(
                        R.color.white));
                statusButton.setEnabled(true);
                statusButton.setBackgroundResource(R.drawable.active_button);
                // Set enabled state, background and textColor of delete button.
                deleteButton.setTextColor(getResources().getColor(
                        R.color.white));
                deleteButton.setEnabled(true);
                deleteButton
                        .setBackgroundResource(R.drawable.active_button);
                cloudImage.setBackgroundResource(R.drawable.cloud_end);
                lastDownloadedTv.setVisibility(View.GONE);
                offlineDataLayout.setVisibility(View.GONE);
                extractProgressBar.setVisibility(View.GONE);
                break;
            case EXTRACT:
                // Extraction has no real progress, so the bar is fixed at 50 and the percent at
                // 100; lastDownloadedTv is not changed in this state.
                percentageTv.setText(formatPercent(100));
                statusButton.setText(getResources().getString(
                        R.string.offline_update));
                // Set enabled state, background and textColor of status button.
                statusButton.setTextColor(getResources().getColor(
                        R.color.hsf_light_txt_color));
                statusButton.setEnabled(false);
                statusButton.setBackgroundResource(R.drawable.disabled_button);
                // Set enabled state, background and textColor of delete button.
                deleteButton.setEnabled(false);
                deleteButton.setTextColor(getResources().getColor(
                        R.color.hsf_light_txt_color));
                deleteButton.setBackgroundResource(R.drawable.disabled_button);
                cloudImage.setBackgroundResource(R.drawable.cloud_end);
                extractProgressBar.setProgress(50);
                extractProgressBar.setVisibility(View.VISIBLE);
                offlineDataLayout.setVisibility(View.GONE);
                break;
            // PAUSE keeps the status button active so the download can be resumed, while delete
            // stays off.
            case PAUSE:
                percentageTv.setText(formatPercent(downloadPercentage));
                statusButton.setText(getResources().getString(
                        R.string.offline_pause));
                // Set enabled state, background and textColor of status button.
                statusButton.setTextColor(getResources().getColor(
                        R.color.white));
                statusButton.setEnabled(true);
                statusButton.setBackgroundResource(R.drawable.active_button);
                // Set enabled state, background and textColor of delete button.
                deleteButton.setEnabled(false);
                deleteButton.setTextColor(getResources().getColor(
                        R.color.hsf_light_txt_color));
                deleteButton.setBackgroundResource(R.drawable.disabled_button);
                cloudImage.setBackgroundResource(R.drawable.cloud_end);
                lastDownloadedTv.setVisibility(View.GONE);
                offlineDataLayout.setVisibility(View.GONE);
                extractProgressBar.setVisibility(View.GONE);
                break;
            case DONE:
                percentageTv.setText(formatPercent(100));
                statusButton.setText(getResources().getString(
                        R.string.offline_update));
                // Set enabled state, background and textColor of status button.
                statusButton.setTextColor(getResources().getColor(
                        R.color.white));
                statusButton.setEnabled(true);
                statusButton.setBackgroundResource(R.drawable.active_button);
                // Set enabled state, background and textColor of delete button.
                deleteButton.setTextColor(getResources().getColor(
                        R.color.white));
                deleteButton.setEnabled(true);
                deleteButton
                        .setBackgroundResource(R.drawable.active_button);
                cloudImage.setBackgroundResource(R.drawable.cloud_end);

                // The time is reread from settings each time DONE is drawn, so a time stored after
                // extraction shows up.
                lastDownloadedTime = SettingsManager
                        .getInstance(appContext).getLastOfflineDLedTime();
                lastDownloadedTv.setText(String.format(getResources().getString(R.string.offline_last_downloaded), lastDownloadedTime));
                lastDownloadedTv.setVisibility(View.VISIBLE);
                // Offline data is switched on once when the screen was opened from the filter.
                if (launchFromFilter) {
                    offlineDataSettings.setHotspotOfflineDataOn(true);
                    launchFromFilter = false;
                }
                offlineDataOn = offlineDataSettings.isHotspotOfflineDataOn();
                offlineSwitch.setChecked(offlineDataOn);
                offlineDataLayout.setVisibility(View.VISIBLE);
                extractProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    /*
    * extract the zip file to working directory.
    */
    private boolean extractZipFile(String zipFilePath) {
        boolean bRet = false;
        try {
            File zipFile = new File(zipFilePath);
            if (!zipFile.exists()) {
                AppLogger.error("OM.HotspotDownloadActivity", String.format("%s not found",
                        zipFilePath));
            } else {
                File workDir = new File(databasePath);
                if (!workDir.exists()) {
                    AppLogger.error("OM.HotspotDownloadActivity", String.format("%s not found",
                            databasePath));
                } else {
                    if (!ZipUtil.unzip(zipFilePath, databasePath)) {
                        AppLogger.error("OM.HotspotDownloadActivity", String.format(
                                "failed to unzip %s to %s", zipFilePath,
                                databasePath));
                    } else {
                        // The archive is deleted only after a successful unzip, so a failed
                        // extraction leaves it in place for a later retry.
                        zipFile.delete();
                        // rename it to hotspots.db
                        File oldDb = new File(databasePath + "offlineData-All.db3");
                        // An extracted "offlineData-All.db3" is renamed to "hotspots.db"; if no
                        // such file exists, the method still reports success.
                        if (oldDb.exists()) {
                            oldDb.renameTo(new File(oldDb.getParentFile(), "hotspots.db"));
                        }
                        AppLogger.info("OM.HotspotDownloadActivity", "extractZipFile succeeded");
                        bRet = true;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error("OM.HotspotDownloadActivity", String.format(
                    "extractZipFile failed: %s", e.getMessage()));
        }
        return bRet;
    }

    /**
     * Missing files are skipped, and exceptions are logged instead of thrown, so callers can clean
     * up paths that may not exist.
     */
    static void deleteFileQuietly(String filePath) {
        File file = new File(filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            AppLogger.error("OM.HotspotDownloadActivity", String.format(
                    "delete file failed: %s", e.getMessage()));
        }
    }

    /**
     * extracts the downloaded hotspots database zip in the database directory
     */
    public boolean extractDatabaseZip() {
        // fileName stays empty unless the archive exists, which is how a missing archive is
        // detected.
        String fileName = "";
        File hotspotsZipFile = new File(databasePath
                + "hotspots.db.zip");
        if (hotspotsZipFile.exists()) {
            fileName = "hotspots.db.zip";
        }
        if (StringUtils.isNullOrEmpty(fileName)) {
            AppLogger.error("OM.HotspotDownloadActivity", "database zip not found");
            return false;
        }
        AppLogger.info("OM.HotspotDownloadActivity", String.format("extracting file %s",
                fileName));
        // The full archive path is passed, not just the logged file name.
        if (!extractZipFile(databasePath
                + "hotspots.db.zip")) {
            AppLogger.error("OM.HotspotDownloadActivity", String.format(
                    "failed to extract %s", fileName));
            return false;
        }
        return true;
    }

}
