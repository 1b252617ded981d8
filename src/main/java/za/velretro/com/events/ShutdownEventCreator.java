/*
 * Parcel factory behind OMShutdownEvent.CREATOR; it rebuilds a data-free event and sizes typed
 * arrays on request.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

final class ShutdownEventCreator implements Parcelable.Creator {
	public final OMShutdownEvent createFromParcel(Parcel in) {
		return new OMShutdownEvent(in);
	}

	public final OMShutdownEvent[] newArray(int size) {
		return new OMShutdownEvent[size];
	}
}
