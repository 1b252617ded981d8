package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.auth.AuthNotification;

public class OMAuthenticatorEvent extends OMEvent {

	private AuthNotification authNotification;

	public OMAuthenticatorEvent(AuthNotification authNotification) {
		this.authNotification = authNotification;
	}

	public OMAuthenticatorEvent(Parcel in) {
		// Reads back what writeToParcel wrote, using the notification's own class loader.
		authNotification = (AuthNotification) in.readParcelable(AuthNotification.class.getClassLoader());
	}

	// Event getters

	public AuthNotification getAuthNotification() {
		return authNotification;
	}


	// Parcelable Implementation

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A null notification is written as a null marker, which readParcelable reads back as null.
		if (authNotification != null) {
			out.writeParcelable(authNotification, flags);
		} else {
			out.writeParcelable(null, flags);
		}
	}

	// Parcelable Object Creator Class

	public final static Parcelable.Creator CREATOR = new AuthenticatorEventCreator();
}
