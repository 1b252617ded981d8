/*
 * Handles hotspot search messages for the dashboard's hotspot finder view. A location change
 * starts a nearby search using the detector's coordinates. A search result stops the progress bar
 * and timeout timer, records and caches live server results, and fills a view flipper with up to
 * ten previews. A timeout or skip message switches the view to its finder layout instead. msg.what
 * carries a HotspotEvent ordinal, which selects the branch.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotRecord;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.SettingsManager;

final class HotspotSearchHandler extends Handler {
    final MainDashboardActivity activity;

    HotspotSearchHandler(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Each branch compares msg.what against an ordinal() value; PreviewSearchTimer posts the
        // timeout value this way.
        if (msg.what == HotspotEvent.LOCATION_CHANGED.ordinal()) {
            String dbLat = null;
            String dbLong = null;
            /**
             * Using the location acquired from LocationDetector, get the hotspots
             * and update the UI
             */
            if (activity.currentLocationDetector != null) {
                activity.currentLocationDetector.dismissDetectingGPSProgressBar();
                dbLat = activity.currentLocationDetector.getLat();
                dbLong = activity.currentLocationDetector.getLong();
            }
            // With no location detector, the search runs with both coordinates null.
            activity.searchNearbyHotspots(dbLat, dbLong, "nearby");
        } else if (msg.what == HotspotEvent.HOTSPOT_RESULT.ordinal()
                || msg.what == HotspotEvent.OFFLINE_HOTSPOT_RESULT.ordinal()) {

            /**
             * disable progress bar of the hotspots
             */

            activity.hotspotFinderView.setProgressBar(false);

            // Cancelling the timer stops it from later posting a timeout message that would switch
            // the view back to the finder buttons.
            if (activity.hotspotDetectTimer != null) {
                activity.hotspotDetectTimer.cancel();
                activity.cancelSpinner();
            }

            if (activity.hotspotSearch.getHotspotList() != null) {

                // Only a live server result that did not come from the cache updates the last
                // search time and the cached list. Offline results and cached runs leave both
                // untouched.
                if ((msg.what == HotspotEvent.HOTSPOT_RESULT.ordinal()) && (!activity.usingCache)) {

                    // Record the last time we searched the server for hotspots.
                    long now = new Date().getTime();
                    SettingsManager.getInstance(activity.app).setLastSearchHSFPreviewTime(now);

                    // Also cache the list of hotspots returned from the server
                    activity.cachedHotspots = activity.hotspotSearch.getHotspotList();
                }

                var hsNearby = activity.hotspotSearch.getHotspotList().size();
                AppLogger.info("OM.MainDashboardActivity", "hotspots searched on preview is:" + hsNearby);

                String strNumHotspotsNearby;
                // Counts above ten are shown as "10+". For example, 7 gives "7" and 14 gives
                // "10+".
                if (hsNearby <= 10)
                    strNumHotspotsNearby = String.valueOf(hsNearby);
                else
                    strNumHotspotsNearby = "10+";

                activity.hotspotFinderView.setNumberOfHotspotsText(strNumHotspotsNearby);

                // If there is at least one hotspot, show up to 10 of them
                if (hsNearby > 0) {
                    activity.hotspotFinderView.showHotspotFinderIcon(false);
                    activity.hotspotFinderView.showEnableLocationTextView(false);
                    activity.hotspotFinderView.showNearbyHotspotsLayout(true);
                    activity.hotspotFinderView.showHotspotsFinderLayout(false);

                    boolean useKM = (SettingsManager.getInstance(activity.app)).isHotspotDistanceKMUnit();

                    // At most ten previews are added. With 14 hotspots, the break at i == 10 keeps
                    // indexes 0 to 9.
                    for (var i = 0; i < hsNearby; i++) {
                        if (i == 10)
                            break;
                        var hotspot = (HotspotRecord) activity.hotspotSearch.getHotspotList().get(i);
                        var iconResource = hotspot.getmImagePreviewResource();

                        String distance;
                        // A distance of -1.0 gets an empty label instead of a formatted distance.
                        if (hotspot.getmDistance() != -1.0) {
                            distance = HotspotUtils.getPreviewDistanceString(hotspot.getmDistance(), useKM);
                        }
                        else {
                            distance = "";
                        }

                        var name = hotspot.getmMapSearchName();
                        // Each preview is a freshly inflated layout, filled in and then added to
                        // the flipper.
                        var inflater = (LayoutInflater) activity.app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        var nearbyHotspots = (LinearLayout) inflater.inflate(R.layout.hotspot_preview_flipper, null);

                        ((ImageView) nearbyHotspots.findViewById(R.id.siteIcon)).setBackgroundResource(iconResource);
                        ((TextView) nearbyHotspots.findViewById(R.id.distance)).setText(distance);
                        ((TextView) nearbyHotspots.findViewById(R.id.siteName)).setText(name);

                        activity.hotspotFinderView.addLinearLayoutInViewFlipper(nearbyHotspots);

                    }

                    // After all previews are added, the view is redrawn and reset to its first
                    // child before flipView is called.
                    activity.hotspotFinderView.invalidate();
                    activity.hotspotFinderView.showFirstChild();
                    activity.hotspotFinderView.flipView();
                } else {
                    // No hotspots nearby - show the find hotspots button
                    activity.hotspotFinderView.showHotspotFinderIcon(true);
                    activity.hotspotFinderView.showEnableLocationTextView(false);
                    activity.hotspotFinderView.showNearbyHotspotsLayout(false);
                    activity.hotspotFinderView.showHotspotsFinderLayout(true);
                }
            } else {
                // No hotspot list - show the find hotspots button
                activity.hotspotFinderView.showHotspotFinderIcon(true);
                activity.hotspotFinderView.showEnableLocationTextView(false);
                activity.hotspotFinderView.showNearbyHotspotsLayout(false);
                activity.hotspotFinderView.showHotspotsFinderLayout(true);
            }

        } else if (msg.what == HotspotEvent.PREVIEW_HOTSPOT_SEARCH_TIMEOUT.ordinal()) {

            /**
             * Timeout for preview hotspots search reached, display buttons
             */
            activity.hotspotFinderView.setProgressBar(false);
            activity.hotspotFinderView.showHotspotFinderIcon(true);
            activity.hotspotFinderView.showEnableLocationTextView(false);
            activity.hotspotFinderView.showNearbyHotspotsLayout(false);
            activity.hotspotFinderView.showHotspotsFinderLayout(true);

        } else if (msg.what == HotspotEvent.SKIP_PRESSED.ordinal()) {
            // Skip differs from a timeout in one way: it shows the enable-location text and hides
            // the finder icon.
            activity.hotspotFinderView.setProgressBar(false);
            activity.hotspotFinderView.showHotspotFinderIcon(false);
            activity.hotspotFinderView.showEnableLocationTextView(true);
            activity.hotspotFinderView.showNearbyHotspotsLayout(false);
            activity.hotspotFinderView.showHotspotsFinderLayout(true);
        }
    }
}
