/*
 * Attached for CaptchaEvent, it answers each such event with an OnDisconnected dispatch on the
 * manager singleton, which queues the configured actions for that type.
 */
package za.velretro.com.eventactions;

import za.velretro.com.dispatch.CaptchaEvent;
import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

final class DisconnectedListener extends EventListener {
    final ListenerRegistry registry;

    DisconnectedListener(ListenerRegistry registry, Class eventType) {
        super(eventType);
        this.registry = registry;
    }

    @Override
    public void onEvent(Event event) {
        this.onEvent((CaptchaEvent) event);
    }

    public void onEvent(CaptchaEvent event) {
        EventActionsManager.getInstance()
            .dispatchEvent(EventType.OnDisconnected);
    }
}
