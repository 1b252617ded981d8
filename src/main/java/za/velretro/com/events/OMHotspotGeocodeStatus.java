package za.velretro.com.events;

import java.util.List;

/**
  * Carries a hotspot geocode status and the related SSID list.
 */
public class OMHotspotGeocodeStatus extends OMEvent {

    /**
     * The status value is stored as given, with no range check.
     */
    private int geocodeStatus;
    private List ssidList;


    public OMHotspotGeocodeStatus(int status, List list){
        geocodeStatus = status;
        ssidList = list;
    }

    /* Accessor methods */

    public int getGeocodeStatus() {
        return geocodeStatus;
    }

    public List getSSIDList() {
        return ssidList;
    }
}
