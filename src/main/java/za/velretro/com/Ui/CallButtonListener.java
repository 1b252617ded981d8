/*
 * Handles taps on the venue call button: it logs and records a venue_contact analytics event
 * labelled with the hotspot's POP ID and SSID, switches the button to its pressed background, then
 * opens the phone dialer for the number held in the shared place search result.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;

final class CallButtonListener implements View.OnClickListener {
    final HotspotDetailActivity activity;

    CallButtonListener(HotspotDetailActivity activity) {
        super();
        this.activity = activity;
        return;
    }

    @Override
    public final void onClick(View view) {
        AppLogger.debug("OM.HotspotDetailActivity", "Inside CallButtonListener");
        // The label is the POP ID and SSID joined by a comma, for example "1042,CafeNet"; it is
        // built from hotspotRecord, not from the place result.
        String label = new StringBuilder().append(this.activity.hotspotRecord.getmPopID()).append(",").append(this.activity.hotspotRecord.getmSsid()).toString();
        AppLogger.debug("OM.HotspotDetailActivity", new StringBuilder("GAVenueContactLabel = ").append(label).toString());
        Analytics.sendEvent("hotspotfinder", "venue_contact", label, 1L);
        this.activity.callButton.setBackgroundResource(R.drawable.btn_dwn);
        // The number comes from HotspotState.searchResult, so a place search must have stored a
        // result before this button is tapped; the dial action only fills in the dialer and does
        // not place the call.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(new StringBuilder("tel:").append(HotspotState.searchResult.getmPhone()).toString()));
        this.activity.activityContext.startActivity(intent);
        return;
    }
}
