/*
 * Reports an MDS connection, wrapping the cell network info in an MdsOsConnectionState payload
 * named MdsConnectedEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.mds.CellNetworkInfo;
import za.velretro.com.conn.mds.os.MdsOsConnectionState;

public class MdsConnectedEvent extends ConnectivityEvent {
    public MdsConnectedEvent(CellNetworkInfo cellNetworkInfo) {
        super("MdsConnectedEvent");
        payload = new MdsOsConnectionState(cellNetworkInfo);
    }
}
