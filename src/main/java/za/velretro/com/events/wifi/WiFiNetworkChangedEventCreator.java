/*
 * Parcelable creator that rebuilds network-changed events through their parcel constructor and
 * allocates arrays of them.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

final class WiFiNetworkChangedEventCreator implements Parcelable.Creator {

    public final OMWiFiNetworkChangedEvent createFromParcel(Parcel in) {
        return new OMWiFiNetworkChangedEvent(in);
    }

    public final OMWiFiNetworkChangedEvent[] newArray(int size) {
        return new OMWiFiNetworkChangedEvent[size];
    }
}
