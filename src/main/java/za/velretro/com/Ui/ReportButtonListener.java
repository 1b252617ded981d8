/*
 * Handles the report button: records a venue_report analytics event labelled "POP ID,SSID", shows
 * the pressed background and opens HotspotReportActivity with the hotspot record and the search
 * latitude and longitude.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.view.View;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;

final class ReportButtonListener implements View.OnClickListener {
    final HotspotDetailActivity activity;

    ReportButtonListener(HotspotDetailActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void onClick(View view) {
        AppLogger.debug("OM.HotspotDetailActivity", "Inside ReportButtonListener");
        String label = new StringBuilder().append(this.activity.hotspotRecord.getmPopID()).append(",").append(this.activity.hotspotRecord.getmSsid()).toString();
        AppLogger.debug("OM.HotspotDetailActivity", new StringBuilder("GAVenueContactLabel = ").append(label).toString());
        Analytics.sendEvent("hotspotfinder", "venue_report", label, 1L);
        this.activity.reportButton.setBackgroundResource(R.drawable.btn_dwn);
        // The extras are hotspot_record, plus latitude and longitude taken as the search strings
        // stored on the activity.
        Intent intent = new Intent(this.activity.appContext, HotspotReportActivity.class);
        intent.putExtra("hotspot_record", this.activity.hotspotRecord);
        intent.putExtra("latitude", this.activity.searchLatitude);
        intent.putExtra("longitude", this.activity.searchLongitude);
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(67108864);
        this.activity.startActivity(intent);
        return;
    }
}
