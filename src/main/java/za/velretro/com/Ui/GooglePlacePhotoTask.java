/*
 * Search handler that supplies only a place photo URL, built from a photo reference and a maximum
 * width and height, plus the progress text. It overrides neither the event type nor response
 * parsing, so both come from HotspotSearchHandler.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.os.Handler;

import za.velretro.com.Hotspot.HotspotSearchHandler;
import za.velretro.com.Hotspot.HotspotUrls;
import za.velretro.com.R;

final class GooglePlacePhotoTask extends HotspotSearchHandler {
    final HotspotDetailActivity activity;
    private String photoReference;
    private String maxWidth;
    private String maxHeight;

    private GooglePlacePhotoTask(HotspotDetailActivity activity, Context context, Handler handler, String photoReference, String maxWidth, String maxHeight) {
        super(context, handler);
        this.activity = activity;
        this.photoReference = photoReference;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return;
    }

    /**
     * The trailing byte is ignored and only picks this overload.
     */
    GooglePlacePhotoTask(HotspotDetailActivity activity, Context context, Handler handler, String photoReference, String maxWidth, String maxHeight, byte ignored) {
        this(activity, context, handler, photoReference, maxWidth, maxHeight);
        return;
    }

    @Override
    protected final String getShowMessageString() {
        return this.context.getResources().getString(R.string.searching_googleplace);
    }

    @Override
    protected final String getUrlString() {
        // All three values go into the URL as the strings given to the constructor, with no checks
        // here.
        return HotspotUrls.getGooglePlacePhotoURI(this.photoReference, this.maxWidth, this.maxHeight);
    }
}
