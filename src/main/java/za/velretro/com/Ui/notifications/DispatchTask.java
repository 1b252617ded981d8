/*
 * Runnable run on the manager's executor that queues one notification with its dismiss callback
 * and then starts the dispatcher, so a post does not block its caller.
 */
package za.velretro.com.Ui.notifications;

import za.velretro.com.Util.AppLogger;

final class DispatchTask implements Runnable
{
	final NotificationsManager manager;
	final NotificationBuilder notification;
	final DismissListener callback;

	DispatchTask (NotificationsManager notificationsmanager,
		NotificationBuilder notificationbuilder, DismissListener notifydismisslistener)
	{
		manager = notificationsmanager;
		notification = notificationbuilder;
		callback = notifydismisslistener;
	}

	@Override
	public final void run ()
	{
		switch (notification.getPriority())
		{
			// Urgent-with-dismiss-all stops everything running and empties the priority lists,
			// then falls through so this notification is still queued; items held in pendingItems
			// are not cleared.
			case UrgentWithDismissAll:

				AppLogger.info (NotificationsManager.logTag, "Dismissing all notifications... "
						+ "as we received notification with priority " + Priority.UrgentWithDismissAll.toString ());

				manager.dispatcher.stopAll ();
				manager.queue.clear ();

			default:
		}

		QueuedNotification qnotification = new QueuedNotification (notification, callback);
		manager.queue.enqueue (qnotification);
		manager.dispatcher.start ();
	}
}
