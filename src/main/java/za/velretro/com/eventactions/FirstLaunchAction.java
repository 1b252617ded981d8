/*
 * Sits last in the first-launch batch and, when it runs, dispatches a GenericEvent through
 * EventManager with value 4 unless any action in that batch reports aborted.
 */
package za.velretro.com.eventactions;

import java.util.List;

import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.GenericEvent;

final class FirstLaunchAction implements Action {
    final EventActionsManager manager;
    final List pendingActions;

    FirstLaunchAction(EventActionsManager manager, List pendingActions) {
        this.manager = manager;
        this.pendingActions = pendingActions;
    }

    @Override
    public boolean execute(CompletionListener listener) {
        if (!EventActionsManager.isAborted(this.pendingActions)) {
            EventManager.getInstance().dispatchEvent(new GenericEvent(), 4);
        }

        // Returning true tells the drainer not to wait for completion.
        return true;
    }

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }
}
