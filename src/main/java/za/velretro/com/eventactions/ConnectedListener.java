/*
 * Each ConnectedEvent it receives becomes an OnConnected dispatch, so the manager singleton queues
 * every configured action for that event type, in store order.
 */
package za.velretro.com.eventactions;

import za.velretro.com.dispatch.ConnectedEvent;
import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

final class ConnectedListener extends EventListener {
    final ListenerRegistry registry;

    ConnectedListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.onEvent((ConnectedEvent) event);
    }

    public void onEvent(ConnectedEvent event) {
        EventActionsManager.getInstance()
            .dispatchEvent(EventType.OnConnected);
    }
}
