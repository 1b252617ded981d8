/*
 * Message dispatcher for the map screen, covering three HotspotEvent codes. A location fix or a
 * geocoding result copies coordinates into HotspotMapActivity, closes its progress dialog and
 * calls runSearch. A hotspot result redraws the markers, then either enables the list button or
 * shows the no-record dialog. Other codes are ignored.
 */
package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.R;
import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Util.AppLogger;

final class HotspotMapHandler extends Handler {

    private static final String TAG = "OM.HotspotMapActivity";

    final HotspotMapActivity activity;

    HotspotMapHandler(final HotspotMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == HotspotEvent.LOCATION_CHANGED.ordinal()) {
            if (activity.locationDetector != null) {
                activity.latitude = activity.locationDetector.getLat();
                activity.longitude = activity.locationDetector.getLong();
            }
            if ((activity.locationDetector != null) && activity.locationDetector.isCurrentLocationProgressDialogON()) {
                activity.locationDetector.dismissDetectingGPSProgressBar();
                AppLogger.d(TAG, "dismiss HotspotDetectingGPSProgressBar");
            }
            // Passes "nearby" as the search argument, where the geocoding branch passes the
            // entered address.
            activity.runSearch("nearby");
        }
        else if (msg.what == HotspotEvent.HOTSPOT_RESULT.ordinal()) {
            activity.updateMapMarkers();
            // The list button gets its listener only for a non-empty result, so switching to the
            // list needs at least one hotspot.
            if ((activity.hotspotSearch != null) && (activity.hotspotSearch.getHotspotList() != null) && (activity.hotspotSearch.getHotspotList().size() > 0)) {
                activity.listButton.setEnabled(true);
                activity.listButton.setOnClickListener(activity.listClickListener);
            }
            else {
                HotspotUtils.displayNoRecordDialog(activity.activityContext, activity.handler, "", activity.getResources().getString(R.string.no_record));
            }
        }
        else if (msg.what == HotspotEvent.GEOCODING_RESULT.ordinal()) {
            // HotspotState.locationStrings is read without a null check, so the geocoder must set
            // it before posting this event.
            activity.latitude = HotspotState.locationStrings.getLat();
            activity.longitude = HotspotState.locationStrings.getLng();
            if (activity.geocodingTask.isGeocodingProgressDialogON()) {
                activity.geocodingTask.dismissGeocodingProgressBar();
            }
            activity.runSearch(activity.address);
        }
    }

}
