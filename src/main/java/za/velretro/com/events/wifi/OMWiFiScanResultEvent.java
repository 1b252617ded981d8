/*
 * Event that carries a list of Wi-Fi scan results, which is never null and crosses a parcel as one
 * list.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.events.OMEvent;

public class OMWiFiScanResultEvent extends OMEvent {

    public OMWiFiScanResultEvent(Parcel in) {
        // readList appends into the empty default list, and the null class loader is passed
        // straight to Parcel.
        in.readList(networkScanList, null);
    }

    public OMWiFiScanResultEvent(List neworkScanList) {
        // A null argument keeps the empty default list, so getNetworkScanList never returns null.
        if (neworkScanList != null) {
            this.networkScanList = neworkScanList;
        }
    }

    public List getNetworkScanList() {
        return networkScanList;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (networkScanList != null) {
            dest.writeList(networkScanList);
        }
    }

    public static final Parcelable.Creator CREATOR = new WiFiScanResultEventCreator();

    private List networkScanList = new ArrayList();

}
