/*
 * Data-free event; its Parcel constructor reads nothing because the inherited writeToParcel writes
 * nothing.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMShutdownEvent extends OMEvent {

	public OMShutdownEvent() {
	}
	
	public OMShutdownEvent(Parcel in) {
	}
	
	// Parcelable Object Creator Class
	
	public final static Parcelable.Creator CREATOR = new ShutdownEventCreator();
}
