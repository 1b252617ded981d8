package za.velretro.com.events.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.events.OMEvent;
import za.velretro.com.state.SupplicantState2;

/**
 * Carries a supplicant state with an error code.
 */
public final class OMWiFiSupplicantStateEvent extends OMEvent implements Parcelable {
    public static final Parcelable.Creator CREATOR =
            new WiFiSupplicantStateEventCreator();

    private SupplicantState2 supplicantState;
    private int errorCode;

    public OMWiFiSupplicantStateEvent(int error, SupplicantState2 newSupplState) {
        this.supplicantState = newSupplState;
        this.errorCode = error;
    }

    /**
     * Reads the state ordinal then the error code, as writeToParcel writes them.
     */
    public OMWiFiSupplicantStateEvent(Parcel in) {
        this.supplicantState = SupplicantState2.values()[in.readInt()];
        this.errorCode = in.readInt();
    }

    public final int describeContents() {
        return 0;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final SupplicantState2 getSupplicantState() {
        return this.supplicantState;
    }

    /**
     * With a null state only the error code is written, and the reading constructor would take it
     * as the ordinal.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        if (supplicantState != null) {
            dest.writeInt(this.supplicantState.ordinal());
        }
        dest.writeInt(this.errorCode);
    }
}
