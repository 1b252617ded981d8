/*
 * Parcelable creator that rebuilds scan request events from a parcel, reading their interval, and
 * allocates arrays of them.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

final class ActiveWiFiScanRequestEventCreator implements Parcelable.Creator {
    public final OMActiveWiFiScanRequestEvent createFromParcel(Parcel in) {
        return new OMActiveWiFiScanRequestEvent(in);
    }

    public final OMActiveWiFiScanRequestEvent[] newArray(int size) {
        return new OMActiveWiFiScanRequestEvent[size];
    }
}
