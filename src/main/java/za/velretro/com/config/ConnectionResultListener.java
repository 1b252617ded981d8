/*
 * Receives connection result events and keeps only the Wi-Fi ones. Each connected or failed result
 * goes to a RecordHistoryTask on a new SafeThread rather than being written inside the event
 * callback. Success is passed as result code 1 and failure as 0, and every other connection status
 * is dropped.
 */
package za.velretro.com.config;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectionResultEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.NetworkType;

final class ConnectionResultListener extends EventReceiver {
    final ConnectionHistoryRecorder recorder;

    /**
     * Casts unconditionally, so this receiver must only be subscribed for OMConnectionResultEvent,
     * as ConnectionHistoryRecorder does.
     */
    @Override
    public final void onEvent(OMEvent omEvent) {
        onEvent((OMConnectionResultEvent) omEvent);
    }

    private ConnectionResultListener(ConnectionHistoryRecorder connectionHistoryRecorder) {
        this.recorder = connectionHistoryRecorder;
    }

    ConnectionResultListener(ConnectionHistoryRecorder connectionHistoryRecorder, byte b) {
        this(connectionHistoryRecorder);
    }

    public final void onEvent(OMConnectionResultEvent omConnectionResultEvent) {
        ConnectionState status = omConnectionResultEvent.getStatus();
        if (omConnectionResultEvent.getNetworkType().equals(NetworkType.WIFI)) {
            switch (status) {
                case CONNECTION_FAILED:
                    try {
                        // Only a failure to create or start the thread is caught here; exceptions
                        // inside the task are caught and logged by its own run method.
                        new SafeThread(new RecordHistoryTask(this.recorder, omConnectionResultEvent, 0), "OM.recordHistory").start();
                        return;
                    } catch (Exception e) {
                        AppLogger.error("EventReciverClientHistory", e.getMessage());
                        return;
                    }
                case CONNECTED:
                    try {
                        new SafeThread(new RecordHistoryTask(this.recorder, omConnectionResultEvent, 1), "OM.recordHistory").start();
                        return;
                    } catch (Exception e) {
                        AppLogger.error("EventReciverClientHistory", e.getMessage());
                        return;
                    }
                // Statuses other than CONNECTION_FAILED and CONNECTED end here without recording
                // anything, as do all non-Wi-Fi events.
                default:
                    return;
            }
        }
    }
}
