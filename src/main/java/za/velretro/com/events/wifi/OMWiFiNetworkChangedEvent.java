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
     * Reads string, then two ints, in the order writeToParcel writes them; -1 reads as null, and
     * any other ordinal outside the enum throws ArrayIndexOutOfBoundsException.
     */
    public OMWiFiNetworkChangedEvent(Parcel in) {
        this.bssid = in.readString();
        int networkOrdinal = in.readInt();
        this.networkState = networkOrdinal == -1 ? null : NetworkStatus.values()[networkOrdinal];
        int detailedOrdinal = in.readInt();
        this.detailedState = detailedOrdinal == -1 ? null : LinkState.values()[detailedOrdinal];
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
     * Every field is always written, a null enum as -1, so each value keeps its place for the
     * reading constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bssid);
        dest.writeInt(networkState != null ? networkState.ordinal() : -1);
        dest.writeInt(detailedState != null ? detailedState.ordinal() : -1);
    }

    public static final Parcelable.Creator CREATOR = new WiFiNetworkChangedEventCreator();

    private String bssid = null;
    private NetworkStatus networkState = null;
    private LinkState detailedState = null;
}
