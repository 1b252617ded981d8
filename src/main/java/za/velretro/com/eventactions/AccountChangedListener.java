/*
 * Turns each ScanEvent it receives into an OnAccountChanged dispatch on the manager singleton. The
 * manager then collects that event type's configured actions from every store and queues them to
 * run.
 */
package za.velretro.com.eventactions;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.ScanEvent;

final class AccountChangedListener extends EventListener {
    final ListenerRegistry registry;

    AccountChangedListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.onEvent((ScanEvent) event);
    }

    public void onEvent(ScanEvent event) {
        EventActionsManager.getInstance()
            .dispatchEvent(EventType.OnAccountChanged);
    }
}
