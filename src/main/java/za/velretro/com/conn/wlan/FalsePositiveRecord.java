package za.velretro.com.conn.wlan;

import java.util.List;

/**
 * Carries one blacklist row plus its search values from a HotspotSearchTask to
 * HotspotResultHandler.
 */
final class FalsePositiveRecord {
    final FalsePositiveHandler owner;
    public String ssid;
    public String bssid;
    public String recordDate;
    public String latitude;
    public String longitude;
    /** The hotspots that this row's own search found. */
    public List hotspotList;

    /**
     * Create a new information object with the specified values
     */
    public FalsePositiveRecord(FalsePositiveHandler parent, final String ssid, final String bssid, final String recordDate, final String latitude, final String longitude) {
        owner = parent;
        this.ssid = ssid;
        this.bssid = bssid;
        this.recordDate = recordDate;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
