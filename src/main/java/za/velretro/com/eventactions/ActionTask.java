/*
 * Runs one asynchronous action on the executor with no completion listener, so nothing waits for
 * it.
 */
package za.velretro.com.eventactions;

final class ActionTask implements Runnable {
    final ActionQueue queue;
    final Action action;

    ActionTask(ActionQueue queue, Action action) {
        this.queue = queue;
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.execute(null);
    }
}
