/*
 * Forwards each proceed-connect event's origin and Wi-Fi network to
 * ConnectionManager.proceedConnection. The handler locks itself around the call, so deliveries to
 * one handler instance proceed one at a time. The byte constructor argument is ignored.
 */
package za.velretro.com.conn;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMProceedConnectEvent;

final class ProceedConnectEventHandler extends EventReceiver<OMProceedConnectEvent> {
    final ConnectionManager manager;

    private ProceedConnectEventHandler(ConnectionManager connectionManager) {
        super();
        this.manager = connectionManager;
    }

    ProceedConnectEventHandler(ConnectionManager connectionManager, byte dummy) {
        this(connectionManager);
    }

    @Override
    public final void onEvent(OMProceedConnectEvent event) {
        synchronized (this) {
            ConnectionManager.proceedConnection(this.manager, event.getConnectionMode(),
                    event.getWifiNetwork());
        }
    }
}
