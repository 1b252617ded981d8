/*
 * Records RTN responses by passing the response carried by each event to the RtnAccumulatorHelper
 * singleton's updateRTNResponse. Null events are dropped without effect. The byte constructor
 * argument is ignored.
 */
package za.velretro.com.conn;

import com.evtavia.rtn.RtnResponse;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.accumulator.RtnAccumulatorHelper;
import za.velretro.com.events.OMRtnResponseEvent;

final class RtnResponseHandler extends EventReceiver<OMRtnResponseEvent> {
    final ConnectionManager manager;

    private RtnResponseHandler(ConnectionManager connectionManager) {
        super();
        this.manager = connectionManager;
    }

    RtnResponseHandler(ConnectionManager connectionManager, byte dummy) {
        this(connectionManager);
    }

    @Override
    public final void onEvent(OMRtnResponseEvent event) {
        if (event != null) {
            RtnResponse ev = event.getRTNResponse();
            RtnAccumulatorHelper.getInstance().updateRTNResponse(ev);
        }
    }
}
