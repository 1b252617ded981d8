/*
 * Search handler that supplies the URL for a street view image at the given coordinates with a
 * heading and pitch, plus the progress text; the event type and parsing are left to
 * HotspotSearchHandler.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.os.Handler;

import za.velretro.com.Hotspot.HotspotSearchHandler;
import za.velretro.com.Hotspot.HotspotUrls;
import za.velretro.com.R;

final class GoogleStreetViewTask extends HotspotSearchHandler {
    final HotspotDetailActivity activity;
    private String heading;
    private String pitch;

    private GoogleStreetViewTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String heading, String pitch) {
        super(context, handler);
        this.activity = activity;
        // latitude and longitude are fields inherited from HotspotSearchHandler and are assigned
        // directly.
        this.latitude = latitude;
        this.longitude = longitude;
        this.heading = heading;
        this.pitch = pitch;
        return;
    }

    GoogleStreetViewTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String heading, String pitch, byte ignored) {
        this(activity, context, handler, latitude, longitude, heading, pitch);
        return;
    }

    @Override
    protected final String getShowMessageString() {
        return this.context.getResources().getString(R.string.searching_googleplace);
    }

    @Override
    protected final String getUrlString() {
        // Heading and pitch come before the coordinates, as strings unchanged from the
        // constructor.
        return HotspotUrls.getGoogleStreetViewURI(this.heading, this.pitch, this.latitude, this.longitude);
    }
}
