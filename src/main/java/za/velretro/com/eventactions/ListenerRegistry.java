/*
 * Keeps the listeners it attaches to the EventManager so that detachAll can detach exactly those
 * again, and routes first-launch requests to the manager singleton.
 */
package za.velretro.com.eventactions;

import java.util.ArrayList;
import java.util.List;

import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.EventTarget;

/**
 * Keeps the listeners that the event actions manager registers
 * with the EventManager.
 */
final class ListenerRegistry {
    List listeners = null;

    public ListenerRegistry() {
        super();
        this.listeners = new ArrayList();
    }

    final void detachAll() {
        for (Object o : listeners) {
            EventTarget t = (EventTarget) o;
            EventManager.getInstance().detachListener(t);
        }

        listeners.clear();
    }

    /**
     * Null is ignored; the local list is filled before attaching, so detachAll also covers this
     * listener.
     */
    final void addListener(EventTarget listener) {
        if (listener != null) {
            listeners.add(listener);
            EventManager.getInstance().attachListener(listener);
        }
    }

    protected final void handleFirstLaunchEvent() {
        EventActionsManager.getInstance().runFirstLaunchActions();
    }
}
