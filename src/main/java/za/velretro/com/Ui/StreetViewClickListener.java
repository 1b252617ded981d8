/*
 * Handles taps on the street view image using searchStarted, which PhotoDownloadTask sets: false
 * opens HotspotMapActivity with the hotspot record, and true opens a street view URI at the
 * hotspot's latitude and longitude.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import za.velretro.com.Util.AppLogger;

final class StreetViewClickListener implements View.OnClickListener {
    final HotspotDetailActivity activity;

    StreetViewClickListener(HotspotDetailActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void onClick(View view) {
        AppLogger.debug("OM.HotspotDetailActivity", "Inside mStreetViewImageClickListener");
        if (!this.activity.searchStarted) {
            Intent intent = new Intent(this.activity.appContext, HotspotMapActivity.class);
            intent.putExtra("hotspot_record", this.activity.hotspotRecord);
            intent.setFlags(67108864);
            this.activity.startActivity(intent);
        } else {
            // The coordinates are joined as "lat,long", for example cbll=-26.1,28.0, followed by a
            // fixed camera suffix.
            Intent streetViewIntent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("google.streetview:cbll=").append(this.activity.hotspotRecord.getmLatitude()).append(",").append(this.activity.hotspotRecord.getmLongitude()).append("&cbp=1,99.56,,1,-5.27&mz=21").toString()));
            this.activity.startActivity(streetViewIntent);
        }
        return;
    }
}
