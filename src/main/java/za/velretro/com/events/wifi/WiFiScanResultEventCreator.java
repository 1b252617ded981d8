/*
 * Parcelable creator that rebuilds scan-result events, with their list, from a parcel and
 * allocates arrays.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

final class WiFiScanResultEventCreator implements Parcelable.Creator {

    public final OMWiFiScanResultEvent createFromParcel(Parcel in) {
        return new OMWiFiScanResultEvent(in);
    }

    public final OMWiFiScanResultEvent[] newArray(int size) {
        return new OMWiFiScanResultEvent[size];
    }
}
