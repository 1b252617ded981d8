/*
 * Parcelable creator that rebuilds Wi-Fi state-change events from a parcel and allocates arrays of
 * them.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

final class WiFiStateChangeEventCreator implements Parcelable.Creator {
    public final OMWiFiStateChangeEvent createFromParcel(Parcel in) {
        return new OMWiFiStateChangeEvent(in);
    }

    public final OMWiFiStateChangeEvent[] newArray(int size) {
        return new OMWiFiStateChangeEvent[size];
    }
}
