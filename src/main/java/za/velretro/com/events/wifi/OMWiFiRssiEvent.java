/*
 * Event that carries a Wi-Fi RSSI reading. The value crosses a parcel as a single int, written and
 * read in the same order.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.events.OMEvent;

public class OMWiFiRssiEvent extends OMEvent implements Parcelable {
    private final int rssi;

    public OMWiFiRssiEvent(int rssi) {
        this.rssi = rssi;
    }

    public OMWiFiRssiEvent(Parcel parcel) {
        rssi = parcel.readInt();
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(rssi);
    }

    public static final Parcelable.Creator CREATOR = new WiFiRssiEventCreator();
}
