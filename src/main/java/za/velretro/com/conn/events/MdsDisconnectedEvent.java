/*
 * Reports an MDS disconnection with the same MdsOsConnectionState payload type as
 * MdsConnectedEvent, so only the event name differs.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.mds.os.MdsOsConnectionState;

public class MdsDisconnectedEvent extends ConnectivityEvent {
    public MdsDisconnectedEvent(CellNetworkInfo cellNetworkInfo) {
        super("MdsDisconnectedEvent");
        payload = new MdsOsConnectionState(cellNetworkInfo);
    }
}
