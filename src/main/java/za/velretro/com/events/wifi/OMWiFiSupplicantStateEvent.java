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
     * Reads the state ordinal then the error code, as writeToParcel writes them; -1 reads as null.
     */
    public OMWiFiSupplicantStateEvent(Parcel in) {
        int stateOrdinal = in.readInt();
        this.supplicantState = stateOrdinal == -1 ? null : SupplicantState2.values()[stateOrdinal];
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
     * Both fields are always written, a null state as -1, so the reading constructor stays in step.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(supplicantState != null ? supplicantState.ordinal() : -1);
        dest.writeInt(this.errorCode);
    }
}
