package za.velretro.com.eventactions;

/**
 * Completion listener that releases a queue thread blocked on its monitor.
 */
final class ActionCompletionWaiter implements CompletionListener {

    ActionCompletionWaiter(ActionQueue queue) {
        this.owner = queue;
    }

    // Wakes the queue thread waiting on the monitor for this action to finish.
    @Override
    public final void actionExecuted() {
        synchronized (owner.monitor) {
            owner.monitor.notify();
        }
    }

    final ActionQueue owner;

}
