/*
 * Forwards connectivity events from the event bus to PushRegistrar and drops null events.
 */
package za.velretro.com.GCM;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;

final class ConnectivityListener extends EventReceiver {

    final PushRegistrar owner;

    ConnectivityListener(PushRegistrar owner) {
        super();
        this.owner = owner;
    }

    public final void onEvent(OMConnectivityEvent event) {
        if ( event != null ) {
            owner.onConnectivityChanged(event);
        }
    }

    @Override
    public final void onEvent(OMEvent event) {
        // The cast assumes this receiver is subscribed only to OMConnectivityEvent, as
        // subscribeEvents does; any other event type would throw ClassCastException.
        onEvent((OMConnectivityEvent) event);
    }
}
