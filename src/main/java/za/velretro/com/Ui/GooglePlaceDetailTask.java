/*
 * Fetches the details of one place by its reference, which HotspotDetailHandler starts after a
 * successful basic search. The parsed result replaces HotspotState.searchResult, and the task
 * reports with the GP_DETAIL_RESULT event, whose handler collects photo references from that
 * record.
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

final class GooglePlaceDetailTask extends HotspotSearchHandler {
    final HotspotDetailActivity activity;
    private String placeId;

    private GooglePlaceDetailTask(HotspotDetailActivity activity, Context context, Handler handler, String placeId) {
        super(context, handler);
        this.activity = activity;
        createHttpClient();
        this.placeId = placeId;
        return;
    }

    /**
     * The byte argument is unused; it only selects this overload, which forwards to the private
     * constructor.
     */
    GooglePlaceDetailTask(HotspotDetailActivity activity, Context context, Handler handler, String placeId, byte ignored) {
        this(activity, context, handler, placeId);
        return;
    }

    @Override
    protected final int getMessageType() {
        return HotspotEvent.GP_DETAIL_RESULT.ordinal();
    }

    @Override
    protected final String getShowMessageString() {
        return this.context.getResources().getString(R.string.searching_googleplace);
    }

    @Override
    protected final String getUrlString() {
        return HotspotUrls.getGooglePlaceDetailURI(this.placeId);
    }

    @Override
    protected final void parseResponse(String response) {
        try {
            // This overwrites the basic search record, so later readers of
            // HotspotState.searchResult see the detail record; a JSONException leaves the previous
            // record in place.
            HotspotState.searchResult = this.parser.parseHotspotGPDetailResponse(this.context, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return;
    }
}
