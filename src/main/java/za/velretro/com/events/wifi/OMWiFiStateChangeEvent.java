/*
 * Event that reports a Wi-Fi state transition as a pair of int states, current and previous.
 */
package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.events.OMEvent;

public class OMWiFiStateChangeEvent extends OMEvent {

    public OMWiFiStateChangeEvent(int currentState, int previousState) {
        this.currentWiFiState = currentState;
        this.previousWiFiState = previousState;
    }

    public OMWiFiStateChangeEvent(Parcel in) {
        // Previous is read first and current second, matching writeToParcel. Changing the order on
        // only one side would silently swap the two states.
        this.previousWiFiState = in.readInt();
        this.currentWiFiState = in.readInt();
    }

    public int getCurrentWiFiState() {
        return currentWiFiState;
    }

    public int getPreviousWiFiState() {
        return previousWiFiState;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(previousWiFiState);
        dest.writeInt(currentWiFiState);
    }

    public static final Parcelable.Creator CREATOR = new WiFiStateChangeEventCreator();

    private int currentWiFiState = -1;
    private int previousWiFiState = -1;
}
