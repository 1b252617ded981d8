/*
 * Records RTN request progress by passing each event's API id and timestamp to the
 * RtnAccumulatorHelper singleton's updateRTNRequest. Null events are dropped without effect. The
 * byte constructor argument is ignored.
 */
package za.velretro.com.conn;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.accumulator.RtnAccumulatorHelper;
import za.velretro.com.events.OMRtnRequestProgressEvent;

final class RtnRequestProgressHandler extends EventReceiver<OMRtnRequestProgressEvent> {
    final ConnectionManager manager;

    private RtnRequestProgressHandler(ConnectionManager connectionManager) {
        super();
        this.manager = connectionManager;
    }

    RtnRequestProgressHandler(ConnectionManager connectionManager, byte dummy) {
        this(connectionManager);
    }

    @Override
    public final void onEvent(OMRtnRequestProgressEvent event) {
        if (event != null) {
            RtnAccumulatorHelper.getInstance().updateRTNRequest(event.getApiId(), event.getTimeStamp());
        }
    }
}
