/*
 * Ends a location detection attempt when its countdown runs out. It stops updates, unsubscribes
 * the receiver and falls back to the last known location. With a fallback fix it reports
 * LOCATION_CHANGED to the detector's handler. Without one, it shows a retry dialog when progress
 * dialogs are enabled, and otherwise reports PREVIEW_HOTSPOT_SEARCH_TIMEOUT.
 */
package za.velretro.com.Hotspot;

import android.app.AlertDialog;
import android.os.CountDownTimer;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

final class LocationTimeoutTimer
	extends CountDownTimer {
final HotspotDetectCurrentLocation detector;

public LocationTimeoutTimer(HotspotDetectCurrentLocation hotspotDetectCurrentLocation, long l, long l2) {
	super(l, l2);
	this.detector = hotspotDetectCurrentLocation;
}

@Override
public final void onFinish() {
	AlertDialog dialogPreviewLocationFail;
	
	// No activity timeout case:
	this.detector.detecting = false;
	this.detector.stopListeningToLocationUpdates();
	this.detector.unRegisterLocationListener();
	
	LocationStrings ls = detector.getLastLocationStrings();
	this.detector.latitude = ls.getLat();
	this.detector.longitude = ls.getLng();
	
	AppLogger.info("OM.HotspotDetectCurrentLocation", "Hotspot Finder getLastLocation()" + " mLat: " + this.detector.latitude + ", mLong: " + this.detector.longitude);
	
	
	// Both strings are null together only when there is no last location, since
	// getLastLocationStrings fills them as a pair.
	if (this.detector.latitude != null && this.detector.longitude != null) {
		this.detector.handler.sendEmptyMessage(HotspotEvent.LOCATION_CHANGED.ordinal());
	} else if (this.detector.showProgressDialog) {
		// The progress dialog is dismissed before the retry dialog appears. Try again restarts
		// detection through RetryClickListener, and Cancel only closes the dialog.
		this.detector.dismissDetectingGPSProgressBar();
		
		AppLogger.info("OM.HotspotDetectCurrentLocation", "Current GPS Location could not be detected."
				+ " Displaying retry dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this.detector.context);
		builder.setOnKeyListener(new RetryDialogKeyListener(this.detector));
		builder.setMessage(this.detector.context.getResources().getString(R.string.gps_retry_message));
		builder.setPositiveButton(this.detector.context.getResources()
						.getString(R.string.try_again), new RetryClickListener(this.detector));
		builder.setNegativeButton(this.detector.context.getResources()
						.getString(R.string.cancel), new CancelClickListener(this.detector));
		dialogPreviewLocationFail = builder.create();
		dialogPreviewLocationFail.setCanceledOnTouchOutside(false);
		dialogPreviewLocationFail.show();
	} else {
		// Without progress UI, the caller gets a timeout event instead of a dialog.
		this.detector.handler.sendEmptyMessage(HotspotEvent.PREVIEW_HOTSPOT_SEARCH_TIMEOUT.ordinal());
	}
}

/**
 * The tick interval equals the whole duration, so there are no intermediate ticks to act on.
 */
@Override
public final void onTick(long millisUntilFinished) {
}
}
