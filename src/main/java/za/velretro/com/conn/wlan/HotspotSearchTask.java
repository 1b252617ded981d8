/*
 * Runs a hotspot listing search for one blacklist row and tags the result with that row's
 * identity. The search ssid, bssid, radius and site types go to HotspotListingHandler.
 * getMessageObject wraps the found list in a FalsePositiveRecord, so HotspotResultHandler can tell
 * which row a result belongs to even when several searches overlap.
 */
package za.velretro.com.conn.wlan;

import android.content.Context;
import android.os.Handler;

import za.velretro.com.Hotspot.HotspotListingHandler;

final class HotspotSearchTask extends HotspotListingHandler {
    final FalsePositiveHandler owner;
    public String rowSsid;
    public String rowBssid;
    public String rowDate;
    public String ssid;

    @Override
    public final FalsePositiveRecord getMessageObject() {
        // The search's own ssid and bssid fill the record's latitude and longitude slots; for rows
        // from checkFalsePositiveList these are the values of columns 5 and 6.
        FalsePositiveRecord record = new FalsePositiveRecord(owner, rowSsid, rowBssid, rowDate, this.ssid, bssid);
        record.hotspotList = getHotspotList();
        return record;
    }

    public String bssid;

    /**
     * Create a new search task with the FalsePositiveHandler handler and the supplied context and handler reference and location/network
     * information.
     */
    public HotspotSearchTask(FalsePositiveHandler falsePositiveHandler, Context context, Handler handler, final String ssid, final String bssid, final float miles, final String siteTypes, final String rowSsid, final String rowBssid, final String rowDate) {
        super(context, handler, ssid, bssid, miles, 100, siteTypes);
        this.owner = falsePositiveHandler;
        this.rowSsid = rowSsid;
        this.rowBssid = rowBssid;
        this.rowDate = rowDate;
        this.ssid = ssid;
        this.bssid = bssid;
    }
}
