/*
 * Holds the state shared by the drainers: a FIFO of pending actions guarded by its own monitor, a
 * cached thread pool, the lock that lets one drainer work at a time, and a monitor for waiting on
 * synchronous actions.
 */
package za.velretro.com.eventactions;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

final class ActionQueue {
    ExecutorService executor = null;
    LinkedList queue = null;
    Object monitor = null;
    ReentrantLock lock = null;

    ActionQueue() {
        executor = Executors.newCachedThreadPool();
        queue = new LinkedList();
        monitor = new Object();
        lock = new ReentrantLock();
    }

    final Action next() {
        Action next = null;

        synchronized (queue) {
            // poll returns null on an empty queue, and that null is what ends a drainer's loop.
            next = (Action) queue.poll();
        }

        return next;
    }
}
