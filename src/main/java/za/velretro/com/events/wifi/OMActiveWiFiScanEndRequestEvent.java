/*
 * Event that requests the end of an active Wi-Fi scan; it carries no data.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.events.OMEvent;

public class OMActiveWiFiScanEndRequestEvent extends OMEvent {

    public OMActiveWiFiScanEndRequestEvent() {
    }

    /**
     * Nothing is read, matching the empty payload.
     */
    public OMActiveWiFiScanEndRequestEvent(Parcel in) {
    }

    public static final Parcelable.Creator CREATOR = new ActiveWiFiScanEndRequestEventCreator();
}
