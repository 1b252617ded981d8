/*
 * Parcelable creator that rebuilds supplicant-state events through their parcel constructor and
 * allocates arrays of them.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

final class WiFiSupplicantStateEventCreator implements Parcelable.Creator {
    public final OMWiFiSupplicantStateEvent createFromParcel(Parcel in) {
        return new OMWiFiSupplicantStateEvent(in);
    }

    public final OMWiFiSupplicantStateEvent[] newArray(int size) {
        return new OMWiFiSupplicantStateEvent[size];
    }
}
