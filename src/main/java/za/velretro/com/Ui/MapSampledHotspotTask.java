/*
 * Hotspot listing request for the map screen. getUrlString builds the URL with
 * HotspotUrls.getSampledHotspotsURI from the inherited latitude, longitude, miles, limit and query
 * fields plus this class's page. The constructor passes a fixed 100 to the base class together
 * with the location, miles and query.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.os.Handler;

import za.velretro.com.Hotspot.HotspotListingHandler;
import za.velretro.com.Hotspot.HotspotUrls;

/**
 * Hotspot listing for the map that requests sampled hotspots, starting at the first page.
 */
final class MapSampledHotspotTask extends HotspotListingHandler {

    final HotspotMapActivity activity;
    /**
     * page starts at 1 and nothing here changes it, so each instance asks for the first page only.
     */
    private int page = 1;

    private MapSampledHotspotTask(final HotspotMapActivity activity, final Context context, final Handler handler, final String latitude, final String longitude, final float miles, final String userQuery) {
        super(context, handler, latitude, longitude, miles, 100, userQuery);
        this.activity = activity;
    }

    /**
     * The package-visible constructor delegates to the private one with the same arguments.
     */
    MapSampledHotspotTask(final HotspotMapActivity activity, final Context context, final Handler handler, final String latitude, final String longitude, final float miles, final String userQuery, final byte unused) {
        this(activity, context, handler, latitude, longitude, miles, userQuery);
    }

    @Override
    public final String getUrlString() {
        return HotspotUrls.getSampledHotspotsURI(latitude, longitude, miles, limit, page, userQuery);
    }

}
