/*
 * Lazily creates one shared recorder that holds a Context. On creation it subscribes a
 * ConnectionResultListener to OMConnectionResultEvent, so connection results get written to
 * history.
 */
package za.velretro.com.config;

import android.content.Context;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectionResultEvent;

public final class ConnectionHistoryRecorder {
    private static ConnectionHistoryRecorder instance = null;
    Context context;

    private ConnectionHistoryRecorder(Context context) {
        this.context = context;
        EventCenter.getInstance().subscribe(OMConnectionResultEvent.class, new ConnectionResultListener(this, (byte) 0));
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * argument, so the listener is subscribed once.
     */
    public static ConnectionHistoryRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionHistoryRecorder(context);
        }
        return instance;
    }
}
