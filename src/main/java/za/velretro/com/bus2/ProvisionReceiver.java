/*
 * Forwards provisioning events from the EventCenter bus to one ProvisionCallback. register
 * subscribes for OMProvisionEvent, and unregister clears the callback and unsubscribes.
 */
package za.velretro.com.bus2;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMProvisionEvent;

public final class ProvisionReceiver extends EventReceiver {

    private ProvisionCallback callback;

    @Override
    public final void onEvent(OMEvent event) {
        this.onEvent((OMProvisionEvent) event);
    }

    public final void onEvent(OMProvisionEvent event) {
        // Null events, and events that arrive after unregister, are dropped.
        if (event != null && this.callback != null) {
            this.callback.onProvisionCallback(event);
        }
    }

    public final void register(ProvisionCallback callback) {
        // A null callback leaves both the stored callback and the subscription unchanged.
        if (callback != null) {
            this.callback = callback;
            EventCenter.getInstance().subscribe(OMProvisionEvent.class, this);
        }
    }

    public final void unregister() {
        this.callback = null;
        EventCenter.getInstance().unsubscribe(this);
    }
}
