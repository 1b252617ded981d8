/*
 * Immutable event describing a connection step: its state, network info, origin, status code,
 * accumulator and an untyped extras object. The network type is derived once at construction from
 * the ConnectionInfo, and the progress and result subclasses reuse this constructor unchanged.
 */
package za.velretro.com.events;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.NetworkType;

public class OMConnectionEvent extends OMEvent {

	private final ConnectionState status;
	private final ConnectionInfo network;
	private final ConnectionOrigin connectionMode;
	private final NetworkType networkType;
	private final int statusCode;
	private final Accumulator accumulator;
	/**
	 * Untyped payload; callers must know which type to cast it to for each state.
	 */
	private final Object extras;

	public OMConnectionEvent(ConnectionState type, ConnectionInfo info, ConnectionOrigin mode, int code, Accumulator acc, Object data) {
		status = type;
		network = info;
		connectionMode = mode;
		// A null ConnectionInfo yields NetworkType.Undefined instead of a null dereference.
		networkType = (info != null) ?
				info.getNetworkType() : NetworkType.Undefined;
		statusCode = code;
		accumulator = acc;
		extras = data;
	}

	public Accumulator getAccumulator() {
		return accumulator;
	}

	public ConnectionOrigin getConnectionMode() {
		return connectionMode;
	}

	public Object getExtras() {
		return extras;
	}

	public ConnectionInfo getNetwork() {
		return network;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}

	public ConnectionState getStatus() {
		return status;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
