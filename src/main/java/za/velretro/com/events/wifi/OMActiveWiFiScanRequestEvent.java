/*
 * Event that requests an active Wi-Fi scan, carrying an interval through a parcel.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.events.OMEvent;

public class OMActiveWiFiScanRequestEvent extends OMEvent {

    public OMActiveWiFiScanRequestEvent(long interval) {
        this.interval = interval;
    }

    public OMActiveWiFiScanRequestEvent(Parcel in) {
        // Reads the one long that writeToParcel writes, so both sides must change together.
        this.interval = in.readLong();
    }

    public long getInterval() {
        return interval;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(interval);
    }

    public static final Parcelable.Creator CREATOR = new ActiveWiFiScanRequestEventCreator();

    /**
     * Only the parcel round trip and the getter touch this value; no unit is applied here.
     */
    private long interval = 0;
}
