/*
 * Event reporting whether the screen is on, parcelled as a single int.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMScreenEvent extends OMEvent {

	private boolean screenOn;

	public OMScreenEvent(boolean isOn) {
		this.screenOn = isOn;
	}

	public OMScreenEvent(Parcel in) {
		// Must mirror writeToParcel: 1 reads as on, and any other value, including 0, reads as
		// off.
		this.screenOn = (in.readInt() == 1) ? true : false;
	}

	// Accessor and Parcelable Implementation

	public boolean isScreenOn() {
		return screenOn;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt((screenOn) ? 1 : 0);
	}

	// Parcelable Object Creator Class

	public final static Parcelable.Creator CREATOR = new ScreenEventCreator();

}
