/*
 * Parcel factory behind OMLocaleEvent.CREATOR; the event has no fields, so nothing is read back.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

final class LocaleEventCreator implements Parcelable.Creator {
	public final OMLocaleEvent createFromParcel(Parcel in) {
		return new OMLocaleEvent(in);
	}

	public final OMLocaleEvent[] newArray(int size) {
		return new OMLocaleEvent[size];
	}
}
