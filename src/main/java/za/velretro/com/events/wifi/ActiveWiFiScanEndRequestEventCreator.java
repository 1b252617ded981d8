/*
 * Parcelable creator that rebuilds scan-end request events from a parcel and allocates arrays of
 * them for the framework.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

final class ActiveWiFiScanEndRequestEventCreator implements Parcelable.Creator {
    public final OMActiveWiFiScanEndRequestEvent createFromParcel(Parcel in) {
        return new OMActiveWiFiScanEndRequestEvent(in);
    }

    public final OMActiveWiFiScanEndRequestEvent[] newArray(int size) {
        return new OMActiveWiFiScanEndRequestEvent[size];
    }
}
