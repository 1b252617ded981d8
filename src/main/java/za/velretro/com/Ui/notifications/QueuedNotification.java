/*
 * Pairs a notification builder with its dismiss callback; replaceNotification may swap the builder
 * while the item waits in the queue.
 */
package za.velretro.com.Ui.notifications;

final class QueuedNotification
{
	NotificationBuilder notification;
	DismissListener callback;

	QueuedNotification (NotificationBuilder notification, DismissListener callback)
	{
		this.notification = notification;
		this.callback = callback;
	}
}
