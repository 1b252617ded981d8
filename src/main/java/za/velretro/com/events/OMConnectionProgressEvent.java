/*
 * Adds no fields to OMConnectionEvent; its own class name becomes its own Intent action through
 * OMEvent.getIntent, separating it from OMConnectionResultEvent.
 */
package za.velretro.com.events;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

public class OMConnectionProgressEvent extends OMConnectionEvent {

	public OMConnectionProgressEvent(ConnectionState type, ConnectionInfo info, ConnectionOrigin mode, int code, Accumulator acc, Object data) {
		super(type, info, mode, code, acc, data);
	}

}
