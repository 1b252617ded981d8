/*
 * Drains the shared action queue in FIFO order on an executor thread. Only the drainer holding the
 * queue's lock does any work, and the others give up after a short wait. Synchronous actions run
 * on this thread, which waits on the queue monitor whenever execute reports that they are still
 * running. All other actions are handed to the executor.
 */
package za.velretro.com.eventactions;

import java.util.concurrent.TimeUnit;

import za.velretro.com.Util.AppLogger;

final class QueueDrainer implements Runnable {
    final ActionQueue queue;

    QueueDrainer(ActionQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        boolean locked = false;

        try {
            // If another drainer holds the lock for more than 20 ms, this one returns without
            // draining and leaves the queue to that drainer.
            locked = queue.lock.tryLock(20L, TimeUnit.MILLISECONDS);

            if (locked) {
                ActionQueue queue = this.queue;
                Action next = null;
                boolean exit = false;

                while (!exit) {
                    next = queue.next();

                    if (next == null) {
                        exit = true;
                        break;
                    }

                    AppLogger.info("OM.EventActionsMgr.Executor",
                        "Executing action: " + next.toString());

                    if (next.isSynchronous()) {
                        synchronized (queue.monitor) {
                            // wait releases the monitor while blocked and takes it back on waking,
                            // before the next action is polled.
                            if (!next.execute(new ActionCompletionWaiter(queue))) {
                                // execute returned false: the action is still
                                // running, so wait on the monitor before
                                // processing further actions
                                queue.monitor.wait();
                            }
                        }
                    } else {
                        queue.executor.execute(new ActionTask(queue, next));
                    }

                    // consume the next action in the queue...
                }
            }
        } catch (InterruptedException e) {
            // An interrupt ends this drain; the actions still queued stay there for the next
            // drainer.
            AppLogger.info("OM.EventActionsMgr.Executor",
                "Exception occurred while processing queued actions... " +
                e.toString());
            e.printStackTrace();
        } finally {
            if (locked) {
                this.queue.lock.unlock();
            }
        }
    }
}
