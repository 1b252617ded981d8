/*
 * Data-free event; it keeps OMEvent's empty writeToParcel, so its Parcel constructor reads nothing
 * back.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMBootCompletedEvent extends OMEvent {

	public OMBootCompletedEvent() {
	}
	
	public OMBootCompletedEvent(Parcel in) {
	}

	// Parcelable Object Creator Class
	
	public final static Parcelable.Creator CREATOR = new BootCompletedEventCreator();
}
