package za.velretro.com.eventactions;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

/**
 * Any event of its type (LaunchRequestEvent) runs the first-launch actions, followed by the follow-up
 * FirstLaunchAction.
 */
final class FirstLaunchListener extends EventListener {
    final ListenerRegistry registry;

    FirstLaunchListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.registry.handleFirstLaunchEvent();
    }
}
