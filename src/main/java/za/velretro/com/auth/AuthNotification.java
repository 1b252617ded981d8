package za.velretro.com.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an authenticator's step, sent to the connection engine inside an OMAuthenticatorEvent;
 * the subclass tells which authenticator it came from.
 */
public class AuthNotification implements Parcelable {
	private final int responseCode;

	public AuthNotification(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must stay in step with createFromParcel: exactly one int is written.
		out.writeInt(responseCode);
	}

	public static final Parcelable.Creator<AuthNotification> CREATOR = new Parcelable.Creator<AuthNotification>() {
		@Override
		public AuthNotification createFromParcel(Parcel in) {
			// Always rebuilds the base class, so a subclass does not keep its type through a
			// parcel.
			return new AuthNotification(in.readInt());
		}

		@Override
		public AuthNotification[] newArray(int size) {
			return new AuthNotification[size];
		}
	};
}
