/*
 * Routes results for the hotspot detail screen by matching message.what against HotspotEvent
 * ordinals. A successful basic place search starts the street view and detail searches, and the
 * detail result starts the photo downloads. Image timeouts cancel the slow download and choose a
 * fallback image, the back key and error dialog close the activity, and a key result saves the
 * value to App and ApplicationPrefs. Place outcomes are read from the shared
 * HotspotState.searchResult, not from the message.
 */
package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotGPRecord;
import za.velretro.com.Hotspot.HotspotGoogleApiKeyHandler;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;

final class HotspotDetailHandler extends Handler {
    final HotspotDetailActivity activity;

    HotspotDetailHandler(HotspotDetailActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void handleMessage(Message message) {
        // Read once before the checks; for the place events it holds the record the search task
        // has just stored.
        HotspotGPRecord record = HotspotState.searchResult;
        if (message.what == HotspotEvent.GP_BASIC_RESULT.ordinal()) {
            // Status is compared ignoring case, so "ok" also counts as success.
            if ((record != null) && ((record.getmStatus() != null) && (record.getmStatus().equalsIgnoreCase("OK")))) {
                HotspotDetailActivity.startStreetViewSearch(this.activity);
                String detailReference = record.getmDetailReference();
                HotspotDetailActivity.startDetailSearch(activity, detailReference);
            } else {
                AppLogger.error("OM.HotspotDetailActivity", "mHotspotGPRecord status is not OK!");
                // Any failure other than REQUEST_DENIED still tries street view; REQUEST_DENIED
                // instead starts HotspotGoogleApiKeyHandler with resultHandler, and the
                // GOOGLE_API_KEY_RESULT branch below stores the key.
                if ((record == null) || ((record.getmStatus() == null) || (!record.getmStatus().equalsIgnoreCase("REQUEST_DENIED")))) {
                    HotspotDetailActivity.startStreetViewSearch(this.activity);
                } else {
                    activity.hotspotInfo =
                            new HotspotGoogleApiKeyHandler(activity.activityContext, activity.resultHandler);
                    activity.hotspotInfo.search();
                }
                // The display is refreshed here only on the failure path; on success it is
                // refreshed when the detail result arrives.
                this.activity.setDisplay();
            }
        } else if (message.what == HotspotEvent.GP_DETAIL_RESULT.ordinal()) {
            if ((record != null) && ((record.getmStatus() != null) && (record.getmStatus().equalsIgnoreCase("OK")))) {
                List<String> photoReferences = new ArrayList<>();
                Map<String, String> photoReferenceMap = record.getmPhotoReferenceMap();
                // Only keys whose mapped value is exactly the string "[]" are collected; for
                // example {a="[]", b="x"} yields [a]. The order follows the map's key set.
                for (String key : photoReferenceMap.keySet()) {
                    if (photoReferenceMap.get(key).equals("[]")) {
                        photoReferences.add(key);
                    }
                }
                HotspotDetailActivity.startPhotoSearch(activity, photoReferences);
            } else {
                AppLogger.error("OM.HotspotDetailActivity", "mHotspotRecord or mHotspotGPRecord is null!!");
            }
            // Runs whether or not the detail status was OK.
            this.activity.setDisplay();
        } else if (message.what == HotspotEvent.IMAGEDOWNLOAD_TIMEOUT.ordinal()) {
            AppLogger.error("OM.HotspotDetailActivity",
                    new StringBuilder("IMAGEDOWNLOAD_TIMEOUT, type is: ").append(message.arg1).append(" (0 is photo, 1 is streetview, 2 is no streetview, 3 is static map)").toString());
            // arg1 carries the type that was given to DownloadCountDownTimer.
            if (message.arg1 == 0) {
                int index = 0;
                while (true) {
                    // Cancels every pending photo task by index.
                    if (index >= this.activity.photoTasks.size()) {
                        break;
                    } else {
                        if ((this.activity.photoTasks != null) && (this.activity.photoTasks.get(index) != null)) {
                            ((PhotoDownloadTask) this.activity.photoTasks.get(index)).cancel(true);
                        }
                        // The pager and indicator visibility change only when no photo has loaded
                        // at all; otherwise the loaded photos stay.
                        if (this.activity.photoRefs.size() == 0) {
                            this.activity.photoPager.setVisibility(8);
                            this.activity.pageIndicator.setVisibility(8);
                        }
                        index++;
                    }
                }
                this.activity.photoProgress.setVisibility(8);
            } else if (message.arg1 == 1) {
                if (this.activity.streetViewPhotoTask != null) {
                    this.activity.streetViewPhotoTask.cancel(true);
                }
                // A street view that times out falls back to the static map download.
                HotspotDetailActivity.startStaticMapSearch(activity);
            } else if (message.arg1 == 2) {
                if (this.activity.noStreetViewPhotoTask != null) {
                    this.activity.noStreetViewPhotoTask.cancel(true);
                }
            } else if (message.arg1 == 3) {
                if (this.activity.staticMapPhotoTask != null) {
                    this.activity.staticMapPhotoTask.cancel(true);
                }
                // A static map that times out falls back to the empty street view image.
                HotspotDetailActivity.showEmptyStreetView(activity);
            }
        } else if (message.what == HotspotEvent.BACKKEY_PRESSED.ordinal()) {
            this.activity.finish();
        } else if (message.what == HotspotEvent.ERROR_DIALOG_OK.ordinal()) {
            this.activity.finish();
        } else if (message.what == HotspotEvent.GOOGLE_API_KEY_RESULT.ordinal()) {
            // The key is taken from HotspotState.selectedCity; a null value is only logged and
            // nothing is saved.
            if (HotspotState.selectedCity != null) {
                String apiKey = HotspotState.selectedCity;
                App.setHSFGoogleAPIKey(apiKey);
                ApplicationPrefs.getInstance(this.activity.appContext).setHSFGoogleAPIKey(apiKey);
            } else {
                AppLogger.error("OM.HotspotDetailActivity", "GoogleAPIKey is null!");
            }
        }
        return;
    }
}
