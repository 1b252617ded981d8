/*
 * Runs on the download screen's Handler and dispatches messages whose what is a HotspotEvent
 * ordinal, changing the activity's status, files and saved settings. An error-dialog
 * acknowledgement resumes a paused download and saves progress. A delete wipes the local database
 * files, and a changed remote file restarts the download when the network is up. While the saved
 * status is EXTRACT, pollExtractStatus schedules a poll message every five seconds; each poll
 * rereads the status, and polling stops when the status changes or after two minutes.
 */
package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.SettingsManager;

/**
 * Handles error, delete, file-change and extract-poll events of the hotspot download screen.
 */
final class HotspotDownloadHandler extends Handler {
	final HotspotDownloadActivity activity;
	
	/**
	 * Milliseconds of polling scheduled so far, added as each poll is sent and compared with the
	 * two-minute limit.
	 */
	int pollElapsed = 0;

	private HotspotDownloadHandler(HotspotDownloadActivity activity) {
		super();
		this.activity = activity;
	}

	HotspotDownloadHandler(HotspotDownloadActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void handleMessage(Message msg) {
	    // Senders must put an ordinal in what; unmatched values are ignored.
	    if (msg.what == HotspotEvent.ERROR_DIALOG_OK.ordinal()) {
	    	if (activity.downloadStatus == DownloadState.PAUSE) {
				activity.downloadStatus = DownloadState.RESUME;
	    	}
			activity.updateViewsForStatus();			
			SettingsManager.getInstance(activity.appContext).setOfflineDLFinishPercentage(activity.downloadPercentage);
			SettingsManager.getInstance(activity.appContext).setLastOfflineDLStatus(activity.downloadStatus.ordinal());
			SettingsManager.getInstance(activity.appContext).setLastOfflineDLedTime(activity.lastDownloadedTime);
	    } else if (msg.what == HotspotEvent.NETWORK_ERROR_TYPE.ordinal()){
	    	HotspotUtils.showNetworkErrorDialog(activity.activityContext, activity.handler, msg.arg1);
	    } else if (msg.what == HotspotEvent.OFFLINE_EXTRACT_POLL.ordinal()){
			int lastStatus = SettingsManager.getInstance(activity.appContext).getLastOfflineDLStatus();
			// Status is stored as an ordinal, so the DownloadState order must match what was saved
			// or this lookup maps to the wrong state.
			activity.downloadStatus = DownloadState.values()[lastStatus];
			
			if (activity.downloadStatus != DownloadState.EXTRACT){
				stopPollingExtractStatus();
				activity.updateViewsForStatus();
				
			}else{
				pollExtractStatus();
			}
	    } else if (msg.what == HotspotEvent.DELETE_OK.ordinal()) {
			activity.deleteFileQuietly(activity.databasePath + "hotspots.db.zip");
			activity.deleteFileQuietly(activity.databasePath + "hotspots.db");
			HotspotDownloadActivity.broadcastOfflineDbStatus(false);
			Toast.makeText(activity.activityContext, activity.getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
			activity.downloadStatus = DownloadState.START;
			activity.offlineDataSettings.setHotspotOfflineDataOn(false);
			activity.updateViewsForStatus();
	    } else if (msg.what == HotspotEvent.FILE_MODIFIED.ordinal()) {
	    	if(HotspotDownloadActivity.checkNetwork(activity)) {
				activity.downloadStatus = DownloadState.START;
				activity.updateViewsForStatus();
				// The earlier offline flag is kept in notified before it is cleared.
				activity.notified = activity.offlineDataSettings.isHotspotOfflineDataOn();
				activity.offlineDataSettings.setHotspotOfflineDataOn(false);

				//delete the file
				activity.deleteFileQuietly(activity.databasePath + "hotspots.db.zip");
				HotspotDownloadActivity.startDownload(activity);
			}
	    }
	}
	
	public final void pollExtractStatus() {
		// Skips scheduling while a poll is already queued, so repeated calls never stack polls.
		if(!hasMessages(HotspotEvent.OFFLINE_EXTRACT_POLL.ordinal())){
			// At 5000 ms per poll, 24 polls reach 120000, and the next call fails the download.
			if (pollElapsed>=(120*1000)) {
				// Times out after 2 minutes; stop polling.
				AppLogger.error("OM.HotspotDownloadActivity", "EXTRACT_POLL_TIMEOUT!,"+"  Extract failed");
				pollElapsed = 0;
				stopPollingExtractStatus();
				HotspotDownloadActivity.onDownloadFailed(activity);

			} else {
				//Poll until extract has finished, 
				//then update screen to the appropriate status
				this.sendEmptyMessageDelayed(HotspotEvent.OFFLINE_EXTRACT_POLL.ordinal(), 5*1000);
				pollElapsed += 5000;
			}
		}
	}
	
	public final void stopPollingExtractStatus() {
		AppLogger.debug("OM.HotspotDownloadActivity", "stopPollingExtractStatus()");
		this.removeMessages(HotspotEvent.OFFLINE_EXTRACT_POLL.ordinal());
	}

}
