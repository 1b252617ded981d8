/*
 * Signals a finished disconnect, building its ConnectionModeEvent payload from a ConnectionInfo
 * alone, with no origin or network.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.conn.state.ConnectionModeEvent;

public class DisconnectDoneEvent extends ConnectivityEvent {
    public DisconnectDoneEvent(ConnectionInfo config) {
        super("DisconnectDoneEvent");
        payload = new ConnectionModeEvent(config);
    }
}
