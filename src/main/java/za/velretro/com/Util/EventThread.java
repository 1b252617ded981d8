package za.velretro.com.Util;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread that handles the events posted to it one at a time, in the order they were posted.
 */
public abstract class EventThread extends Thread {
    protected String tag;
    private final LinkedBlockingQueue<ThreadEvent> queue = new LinkedBlockingQueue<ThreadEvent>();

    public EventThread(final String name) {
        super(name);
        tag = name;
    }

    public void postEvent(final ThreadEvent event) {
        // The queue is unbounded, so posting never blocks; a null event throws.
        queue.offer(event);
    }

    /**
     * Called on this thread for each posted event.
     */
    protected abstract void onEvent(ThreadEvent event);

    @Override
    public void run() {
        while (!isInterrupted()) {
            ThreadEvent event;
            try {
                event = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                onEvent(event);
            } catch (RuntimeException e) {
                AppLogger.e(tag, "failed to handle ", event.getName(), ": ", Log.getStackTraceString(e));
            }
        }
    }
}
