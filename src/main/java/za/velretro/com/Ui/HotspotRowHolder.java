/*
 * Per-row cache of the child views of hotspot_row. HotspotListAdapter stores it as the row's tag,
 * so recycled rows skip the view lookups.
 */
package za.velretro.com.Ui;

import android.widget.ImageView;
import android.widget.TextView;

final class HotspotRowHolder {

    ImageView icon;
    TextView ssid;
    TextView distance;
    TextView siteName;
    TextView address;
    TextView addressTwo;
    final HotspotListAdapter adapter;

    HotspotRowHolder(final HotspotListAdapter adapter) {
        this.adapter = adapter;
    }

}
