/*
 * Lets the dispatcher reach the manager's priority queue through the PendingNotificationQueue
 * interface; each method reads manager.queue at call time and delegates, so all ordering and held
 * items live in PriorityNotificationQueue.
 */
package za.velretro.com.Ui.notifications;

final class ManagerQueueAdapter implements PendingNotificationQueue
{
	final NotificationsManager manager;

	ManagerQueueAdapter (NotificationsManager notificationsmanager)
	{
		manager = notificationsmanager;
	}

	@Override
	public final void addPending (QueuedNotification item)
	{
		manager.queue.addPendingItem (item);
	}

	@Override
	public final QueuedNotification getNextNotification ()
	{
		QueuedNotification qNotification = manager.queue.poll ();
		return qNotification;
	}

	@Override
	public final boolean isEmpty ()
	{
		boolean result = manager.queue.isQueueEmpty ();
		return result;
	}

	@Override
	public final void restorePendingItems ()
	{
		manager.queue.requeuePending ();
	}
}
