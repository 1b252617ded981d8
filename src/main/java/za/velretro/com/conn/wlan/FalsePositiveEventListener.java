/*
 * Receives false-positive reports from the event bus and has the owning FalsePositiveHandler store
 * the reported SSID and BSSID.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMFalsePositiveEvent;
import za.velretro.com.bus2.EventReceiver;

final class FalsePositiveEventListener extends EventReceiver {
    final FalsePositiveHandler owner;

    @Override
    public final void onEvent(OMEvent event) {
        // Any event that is not an OMFalsePositiveEvent makes this cast throw ClassCastException.
        onEvent((OMFalsePositiveEvent) event);
    }

    public final void onEvent(OMFalsePositiveEvent omFPEvent) {
        if (omFPEvent != null) {
            String fpssid = omFPEvent.getSsid();
            String fpbssid = omFPEvent.getBssid();

            // The lock is this listener, so it only serializes inserts made through this listener;
            // direct calls to insertRecordInDb elsewhere do not take it.
            synchronized(this) {
                owner.insertRecordInDb(fpssid, fpbssid);
            }
        }
    }

    private FalsePositiveEventListener(final FalsePositiveHandler falsePositiveHandler) {
        super();
        owner = falsePositiveHandler;
    }

    FalsePositiveEventListener(final FalsePositiveHandler falsePositiveHandler, final byte b) {
        this(falsePositiveHandler);
    }
}
