package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.events.OMEvent;
import za.velretro.com.state.LinkState;
import za.velretro.com.state.NetworkStatus;

/**
 * Carries a BSSID with its network status and link state; the enums travel as ordinals.
 */
public class OMWiFiNetworkChangedEvent extends OMEvent {

    /**
     * Reads string, then two ints, in the order writeToParcel writes them; an ordinal outside the
     * enum throws ArrayIndexOutOfBoundsException.
     */
    public OMWiFiNetworkChangedEvent(Parcel in) {
        this.bssid = in.readString();
        this.networkState = NetworkStatus.values()[in.readInt()];
        this.detailedState = LinkState.values()[in.readInt()];
    }

    public OMWiFiNetworkChangedEvent(String bssid, NetworkStatus networkState,
            LinkState detailedState) {
        this.bssid = bssid;
        this.networkState = networkState;
        this.detailedState = detailedState;
    }

    public String getBssid() {
        return bssid;
    }

    public LinkState getDetailedState() {
        return detailedState;
    }

    /**
     * Each field is written only when non-null, so a null field shifts every later value and the
     * reading constructor then misreads the parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        if (bssid != null) {
            dest.writeString(bssid);
        }
        if (networkState != null) {
            dest.writeInt(networkState.ordinal());
        }
        if (detailedState != null) {
            dest.writeInt(detailedState.ordinal());
        }
    }

    public static final Parcelable.Creator CREATOR = new WiFiNetworkChangedEventCreator();

    private String bssid = null;
    private NetworkStatus networkState = null;
    private LinkState detailedState = null;
}
