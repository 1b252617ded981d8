/*
 * Search handler that supplies the URL for a static map image of the given width and height at the
 * given coordinates, plus the progress text; the event type and parsing are left to
 * HotspotSearchHandler.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.os.Handler;

import za.velretro.com.Hotspot.HotspotSearchHandler;
import za.velretro.com.Hotspot.HotspotUrls;
import za.velretro.com.R;

final class GoogleStaticMapTask extends HotspotSearchHandler {
    final HotspotDetailActivity activity;
    private String width;
    private String height;

    private GoogleStaticMapTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String width, String height) {
        super(context, handler);
        this.activity = activity;
        // latitude and longitude are fields inherited from HotspotSearchHandler and are assigned
        // directly.
        this.latitude = latitude;
        this.longitude = longitude;
        this.width = width;
        this.height = height;
        return;
    }

    GoogleStaticMapTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String width, String height, byte ignored) {
        this(activity, context, handler, latitude, longitude, width, height);
        return;
    }

    @Override
    protected final String getShowMessageString() {
        return this.context.getResources().getString(R.string.searching_googleplace);
    }

    @Override
    protected final String getUrlString() {
        // Width and height come before the coordinates in the argument order.
        return HotspotUrls.getGoogleStaticMapURI(this.width, this.height, this.latitude, this.longitude);
    }
}
