/*
 * Runs a single worker loop on the executor that drains PendingNotificationQueue. start() submits
 * the loop only while it is not running, and next() clears running when the queue is empty, so a
 * later start() submits it again. For each shown item the loop blocks on a latch until the
 * presenter reports dismissal. Meanwhile current and presenter record the shown item, so
 * cancelCurrent and isDispatching can reach it from other threads. pause only sets the flag read
 * through isPaused, while resume requeues parked items and restarts the loop.
 */
package za.velretro.com.Ui.notifications;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import za.velretro.com.Util.AppLogger;

/**
 * Shows queued notifications one at a time on the executor: a stored choice answers a
 * notification without showing it, one that cannot be shown now is parked until resume, and the
 * next one waits until the shown one is dismissed.
 */
final class NotificationDispatcher implements Runnable
{
	private static String logTag = "OMNotificationsMgr.Dispatcher";

	private final ExecutorService executor;
	private final PendingNotificationQueue queue;
	private boolean running;
	private volatile boolean paused;
	private QueuedNotification current;
	private NotificationPresenter presenter;

	NotificationDispatcher(ExecutorService executor, PendingNotificationQueue queue)
	{
		this.executor = executor;
		this.queue = queue;
	}

	final synchronized void start()
	{
		if (!running)
		{
			running = true;
			executor.execute(this);
		}
	}

	/**
	 * Shares the lock with start(), so an item queued as the loop ends is either taken here or
	 * finds running false and starts a new loop.
	 */
	private synchronized QueuedNotification next()
	{
		current = null;
		presenter = null;
		QueuedNotification item = queue.getNextNotification();
		running = (item != null);
		return item;
	}

	@Override
	public final void run()
	{
		QueuedNotification item;
		while ((item = next()) != null)
		{
			NotificationButton choice = NotificationChoices.getStoredChoice(item.notification);
			NotificationPresenter shower = NotificationFactory.createNotification(item.notification);
			if (choice != null)
			{
				if (item.callback != null)
					item.callback.onNotificationDismissed(choice);
			}
			else if (shower.canShow())
			{
				final DismissListener callback = item.callback;
				final CountDownLatch dismissed = new CountDownLatch(1);
				synchronized (this)
				{
					current = item;
					presenter = shower;
				}
				shower.show(new DismissListener()
				{
					@Override
					public void onNotificationDismissed(NotificationButton button)
					{
						// Told once, however often the presenter reports the dismissal.
						if (dismissed.getCount() > 0 && callback != null)
							callback.onNotificationDismissed(button);
						dismissed.countDown();
					}
				});
				try
				{
					// Blocks the worker thread, so the next notification waits until the presenter
					// reports a dismissal or the thread is interrupted.
					dismissed.await();
				}
				catch (InterruptedException e)
				{
					// After an interrupt the loop moves on; current stays set until next() clears
					// it.
					AppLogger.info(logTag, "Interrupted while showing a notification");
				}
			}
			else
			{
				// Parked items go back into the queue through restorePendingItems when resume is
				// called.
				queue.addPending(item);
			}
		}
	}

	final synchronized void cancelCurrent()
	{
		if (presenter != null)
			presenter.dismiss();
	}

	final void stopAll()
	{
		cancelCurrent();
	}

	final synchronized boolean isDispatching(NotificationBuilder notification)
	{
		// Compares qualified names, so a different builder instance with the same key counts as
		// already dispatching.
		return current != null && current.notification.key.qualifiedName().equals(notification.key.qualifiedName());
	}

	final boolean isPaused()
	{
		return paused;
	}

	final void pause()
	{
		paused = true;
	}

	final void resume()
	{
		paused = false;
		queue.restorePendingItems();
		start();
	}
}
