package za.velretro.com.events;

import android.os.Parcel;
import android.os.Parcelable;

import za.velretro.com.state.ConnectionLevel;

/**
 * Only state and name are parcelled; source is not written, so a parcelled copy always reads back
 * APP.
 */
public class OMConnectivityEvent extends OMEvent {

	private ConnectionLevel connectionState;
	private String networkName;
	private EventSource source = EventSource.APP;

	public OMConnectivityEvent(ConnectionLevel state, String ssid) {
		connectionState = state;
		networkName = ssid;
	}

	public OMConnectivityEvent(ConnectionLevel state, String ssid, EventSource type) {
		connectionState = state;
		networkName = ssid;
		source = type;
	}

	/**
	 * Reads in the same order writeToParcel writes: ordinal first, then name.
	 */
	public OMConnectivityEvent(Parcel in) {
		int ordinal = in.readInt();
		connectionState = ordinal < 0 ? null : ConnectionLevel.values()[ordinal];
		networkName = in.readString();
	}


	// Event getters

	public ConnectionLevel getConnectionState() {
		return connectionState;
	}

	/**
	 * Returns the network name passed as ssid.
	 */
	public String getNetworkType() {
		return networkName;
	}

	public EventSource getSource() {
		return source;
	}

	// Parcelable Implementation

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Both fields are always written so the parcel stays in step with the reading
		// constructor; a null state is written as -1.
		out.writeInt(connectionState != null ? connectionState.ordinal() : -1);
		out.writeString(networkName);
	}

	// Parcelable Object Creator Class

	public static final Parcelable.Creator CREATOR = new ConnectivityEventCreator();


}
