/*
 * Holds a snapshot of one connection state change, queued on NetworkService's thread.
 * NetworkService.onEvent reads these fields directly: connection picks whether the Wi-Fi active
 * network or the MDS cell network changes, and state decides whether that entry is cleared.
 */
package za.velretro.com.netassess;

import za.velretro.com.Util.ThreadEvent;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

@SuppressWarnings("unused")
final class ConnectionProgressEvent extends ThreadEvent {
	final NetworkService service;

	// package scope
	final ConnectionState state;
	/**
	 * Only a WiFiNetwork or a CellNetworkInfo changes service state; any other ConnectionInfo is
	 * only rebroadcast.
	 */
	final ConnectionInfo connection;
	final Accumulator accumulator;
	final Object extras;
	final ConnectionOrigin mode;
	final int statusCode;

	public ConnectionProgressEvent(NetworkService service, ConnectionState state, ConnectionInfo connection,
			ConnectionOrigin conn_mode, int statusCode, Accumulator accumulator, Object extras) {
		super(service, "ConnectionEvent");
		this.service = service;
		this.state = state;
		this.connection = connection;
		this.mode = conn_mode;
		this.statusCode = statusCode;
		this.accumulator = accumulator;
		this.extras = extras;
	}
}
