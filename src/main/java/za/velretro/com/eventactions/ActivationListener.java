/*
 * Turns each StateEvent it receives into an OnActivation dispatch on the manager singleton, which
 * gathers that event type's actions from all stores and queues them to run.
 */
package za.velretro.com.eventactions;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.StateEvent;

final class ActivationListener extends EventListener {
    final ListenerRegistry registry;

    ActivationListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.onEvent((StateEvent) event);
    }

    public void onEvent(StateEvent event) {
        EventActionsManager.getInstance().dispatchEvent(EventType.OnActivation);
    }
}
