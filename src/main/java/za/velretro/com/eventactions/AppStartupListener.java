/*
 * Maps each UsageEvent to an OnAppStartup dispatch: the manager singleton collects every store's
 * actions for that type and hands them to its action queue.
 */
package za.velretro.com.eventactions;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.UsageEvent;

final class AppStartupListener extends EventListener {
    final ListenerRegistry registry;

    AppStartupListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.onEvent((UsageEvent) event);
    }

    public void onEvent(UsageEvent event) {
        EventActionsManager.getInstance()
            .dispatchEvent(EventType.OnAppStartup);
    }
}
