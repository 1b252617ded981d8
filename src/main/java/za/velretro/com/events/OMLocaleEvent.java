/*
 * Data-free event whose Parcel constructor reads nothing, matching the inherited empty
 * writeToParcel.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMLocaleEvent extends OMEvent {

	public OMLocaleEvent() {
	}

	public OMLocaleEvent(Parcel in) {
	}

	// Parcelable Object Creator Class
	
	public final static Parcelable.Creator CREATOR = new LocaleEventCreator();

}
