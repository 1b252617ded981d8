/*
 * Runs a nearby place search around a latitude and longitude, optionally filtered by keyword. It
 * overrides the event type, progress text and URL for its HotspotSearchHandler base. parseResponse
 * stores the parsed record in HotspotState.searchResult, and HotspotDetailHandler reads it from
 * there when the GP_BASIC_RESULT message arrives.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;

import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Hotspot.HotspotSearchHandler;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Hotspot.HotspotUrls;
import za.velretro.com.R;

final class GooglePlaceBasicTask extends HotspotSearchHandler {
    final HotspotDetailActivity activity;
    private String keyword = null;
    private final String radius;

    private GooglePlaceBasicTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String keyword) {
        super(context, handler);
        this.activity = activity;
        this.radius = "1000";
        createHttpClient();
        this.latitude = latitude;
        this.longitude = longitude;
        this.keyword = keyword;
        return;
    }

    /**
     * The byte argument is unused; this overload only forwards to the private constructor.
     */
    GooglePlaceBasicTask(HotspotDetailActivity activity, Context context, Handler handler, String latitude, String longitude, String keyword, byte ignored) {
        this(activity, context, handler, latitude, longitude, keyword);
        return;
    }

    @Override
    protected final int getMessageType() {
        return HotspotEvent.GP_BASIC_RESULT.ordinal();
    }

    @Override
    protected final String getShowMessageString() {
        return this.context.getResources().getString(R.string.searching_googleplace);
    }

    @Override
    protected final String getUrlString() {
        // The radius is always the literal "1000", passed as a string.
        return HotspotUrls.getGooglePlaceBasicURI(this.latitude, this.longitude, "1000", this.keyword);
    }

    @Override
    protected final void parseResponse(String response) {
        try {
            // On a JSONException the assignment is skipped, so HotspotState.searchResult keeps
            // whatever record it held before.
            HotspotState.searchResult = this.parser.parseHotspotGPBasicResponse(this.context, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return;
    }
}
