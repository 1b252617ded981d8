package za.velretro.com.events;

/**
  * Carries the status of the offline hotspot database.
 */
public class OMHotspotOfflineDBStatusEvent extends OMEvent {

    /**
     * Holds the status flag exactly as passed in.
     */
    private boolean offlineDbStatus;

    public OMHotspotOfflineDBStatusEvent(boolean status){
        offlineDbStatus = status;
    }

    /* Accessor methods */

    public boolean getHotspotOfflineDBStatus() {
        return offlineDbStatus;
    }
}
