/*
 * Handles the directions button: when the search position and the hotspot record are all present,
 * it logs both ends of the route, records a venue_directions analytics event and asks HotspotUtils
 * for directions from the searched position to the hotspot. Missing values are only logged.
 */
package za.velretro.com.Ui;

import android.view.View;

import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;

final class DirectionButtonListener implements View.OnClickListener {
    final HotspotDetailActivity activity;

    DirectionButtonListener(HotspotDetailActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void onClick(View view) {
        AppLogger.info("OM.HotspotDetailActivity", "Inside DirectionButtonListener");
        this.activity.directionButton.setBackgroundResource(R.drawable.btn_dwn);
        // All three values must be set; any null skips analytics and directions, leaving only the
        // error log.
        if ((this.activity.searchLatitude == null) || ((this.activity.searchLongitude == null) || (this.activity.hotspotRecord == null))) {
            AppLogger.error("OM.HotspotDetailActivity", "source lat or long is null or mHotspotRecord is null, it should not be happening.");
        } else {
            // The search latitude and longitude are stored as strings and parsed here on every
            // tap; a bad value such as "abc" throws inside the log statement first, so neither the
            // analytics event nor the directions call happens and the catch only prints the trace.
            try {
                AppLogger.info("OM.HotspotDetailActivity",
                        new StringBuilder("source lat: ").append(Double.parseDouble(this.activity.searchLatitude)).append(" long: ").append(Double.parseDouble(this.activity.searchLongitude)).append(", target lat: ").append(this.activity.hotspotRecord.getmLatitude()).append(" long: ").append(this.activity.hotspotRecord.getmLongitude()).toString());
                String label = new StringBuilder().append(this.activity.hotspotRecord.getmPopID()).append(",").append(this.activity.hotspotRecord.getmSsid()).toString();
                AppLogger.debug("OM.HotspotDetailActivity", new StringBuilder("GAVenueDirectionsLabel = ").append(label).toString());
                Analytics.sendEvent("hotspotfinder", "venue_directions", label, 1L);
                HotspotUtils.getDirections(this.activity.activityContext, Double.parseDouble(this.activity.searchLatitude), Double.parseDouble(this.activity.searchLongitude), this.activity.hotspotRecord.getmLatitude(), this.activity.hotspotRecord.getmLongitude());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return;
    }
}
