/*
 * Parcel factory used through OMAuthenticatorEvent.CREATOR; it rebuilds events with the Parcel
 * constructor and sizes typed arrays.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

final class AuthenticatorEventCreator implements Parcelable.Creator {
	public final OMAuthenticatorEvent createFromParcel(Parcel in) {
		return new OMAuthenticatorEvent(in);
	}

	public final OMAuthenticatorEvent[] newArray(int size) {
		return new OMAuthenticatorEvent[size];
	}
}
