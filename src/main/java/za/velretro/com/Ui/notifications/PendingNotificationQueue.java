/*
 * Queue view the dispatcher needs: hold items aside, take the next, check emptiness, restore held
 * items.
 */
package za.velretro.com.Ui.notifications;

interface PendingNotificationQueue
{
	void addPending (QueuedNotification item);

	QueuedNotification getNextNotification ();

	boolean isEmpty ();

	void restorePendingItems ();
}
