/*
 * Parcelable creator that rebuilds RSSI events from a parcel and allocates arrays of them.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

final class WiFiRssiEventCreator implements Parcelable.Creator {
    public final OMWiFiRssiEvent createFromParcel(Parcel in) {
        return new OMWiFiRssiEvent(in);
    }

    public final OMWiFiRssiEvent[] newArray(int size) {
        return new OMWiFiRssiEvent[size];
    }
}
