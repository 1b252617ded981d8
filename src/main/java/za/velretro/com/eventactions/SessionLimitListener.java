/*
 * Turns each ReportEvent into an OnSessionLimitReached dispatch; the manager singleton collects
 * the matching actions from its stores and queues them for the drainer.
 */
package za.velretro.com.eventactions;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.ReportEvent;

final class SessionLimitListener extends EventListener {
    final ListenerRegistry registry;

    SessionLimitListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.onEvent((ReportEvent) event);
    }

    public void onEvent(ReportEvent event) {
        EventActionsManager.getInstance().dispatchEvent(EventType.OnSessionLimitReached);
    }
}
