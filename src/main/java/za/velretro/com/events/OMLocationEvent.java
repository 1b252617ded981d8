package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location fix: latitude and longitude as text, the provider that gave it and when it was taken.
 */
public class OMLocationEvent extends OMEvent {
	private final String lat;
	private final String lng;
	private final String provider;
	private final long retrievalTime;

	public OMLocationEvent(String lat, String lng, String provider, long retrievalTime) {
		this.lat = lat;
		this.lng = lng;
		this.provider = provider;
		this.retrievalTime = retrievalTime;
	}

	public OMLocationEvent(Parcel in) {
		// This reads lat, lng, provider, then the time, in the order writeToParcel writes them.
		// Changing one side means changing the other.
		this(in.readString(), in.readString(), in.readString(), in.readLong());
	}

	public final String getLat() {
		return lat;
	}

	public final String getLong() {
		return lng;
	}

	public final String getProvider() {
		return provider;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must stay in step with OMLocationEvent(Parcel).
		out.writeString(lat);
		out.writeString(lng);
		out.writeString(provider);
		out.writeLong(retrievalTime);
	}

	// Parcelable Object Creator Class

	public final static Parcelable.Creator CREATOR = new LocationEventCreator();

}
