/*
 * On each DisconnectedEvent, stores the event's network in the manager and then dispatches
 * OnConnectionFailure, so the queued actions can reach that network through getWlanManager.
 */
package za.velretro.com.eventactions;

import za.velretro.com.dispatch.DisconnectedEvent;
import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

final class ConnectionFailureListener extends EventListener {
    final ListenerRegistry registry;

    ConnectionFailureListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.onEvent((DisconnectedEvent) event);
    }

    public void onEvent(DisconnectedEvent event) {
        // Done before the dispatch so the network is already stored when the actions are queued.
        EventActionsManager.getInstance()
            .setWlanManager(event.getNetwork());
        EventActionsManager.getInstance()
            .dispatchEvent(EventType.OnConnectionFailure);
    }
}
