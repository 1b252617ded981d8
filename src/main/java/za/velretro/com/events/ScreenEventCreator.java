/*
 * Parcel factory behind OMScreenEvent.CREATOR, decoding the screen flag through the Parcel
 * constructor.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

final class ScreenEventCreator implements Parcelable.Creator {
	public final OMScreenEvent createFromParcel(Parcel in) {
		return new OMScreenEvent(in);
	}

	public final OMScreenEvent[] newArray(int size) {
		return new OMScreenEvent[size];
	}
}
