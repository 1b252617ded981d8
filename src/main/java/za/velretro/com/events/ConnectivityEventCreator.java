/*
 * Parcel factory behind OMConnectivityEvent.CREATOR, rebuilding events through their Parcel
 * constructor and creating typed arrays of a requested size.
 */
package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

final class ConnectivityEventCreator implements Parcelable.Creator {
	public final OMConnectivityEvent createFromParcel(Parcel in) {
		return new OMConnectivityEvent(in);
	}

	public final OMConnectivityEvent[] newArray(int size) {
		return new OMConnectivityEvent[size];
	}
}
