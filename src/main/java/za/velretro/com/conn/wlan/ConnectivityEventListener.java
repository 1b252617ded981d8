/*
 * Forwards connectivity events from the event bus to the owning FalsePositiveHandler, which only
 * acts on them when the connection state is ONLINE.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.bus2.EventReceiver;

final class ConnectivityEventListener extends EventReceiver {
    final FalsePositiveHandler owner;

    @Override
    public final void onEvent(OMEvent event) {
        // The cast throws ClassCastException for any other event type, so this receiver must only
        // be subscribed to OMConnectivityEvent.
        onEvent((OMConnectivityEvent) event);
    }

    public final void onEvent(final OMConnectivityEvent info) {
        if (info != null) {
            owner.onConnectionInfoAvailable(info);
        }
    }

    private ConnectivityEventListener(final FalsePositiveHandler falsePositiveHandler) {
        super();
        owner = falsePositiveHandler;
    }

    ConnectivityEventListener(final FalsePositiveHandler falsePositiveHandler, final byte b) {
        this(falsePositiveHandler);
    }
}
