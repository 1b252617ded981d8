/*
 * Backs OMLocationEvent.CREATOR, so the parcel machinery can rebuild location events and size
 * typed arrays of them.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds location events from a parcel.
 */
final class LocationEventCreator implements Parcelable.Creator {
	public final OMLocationEvent createFromParcel(Parcel in) {
		// Fields are read back in the order writeToParcel wrote them.
		return new OMLocationEvent(in);
	}

	public final OMLocationEvent[] newArray(int size) {
		return new OMLocationEvent[size];
	}
}
