/*
 * Parcel factory behind OMBootCompletedEvent.CREATOR; since that event carries no data, rebuilding
 * reads nothing from the parcel.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

final class BootCompletedEventCreator implements Parcelable.Creator {
	public final OMBootCompletedEvent createFromParcel(Parcel in) {
		return new OMBootCompletedEvent(in);
	}

	public final OMBootCompletedEvent[] newArray(int size) {
		return new OMBootCompletedEvent[size];
	}
}
