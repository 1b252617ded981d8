/*
 * Thread-safe queue of notifications grouped by priority, plus a separate list of items held
 * aside. poll serves priorities in Priority declaration order and items of one priority first-in
 * first-out; held items are invisible to poll and isQueueEmpty until requeuePending moves them
 * back. Lookups match items by the key's qualified name.
 */
package za.velretro.com.Ui.notifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import za.velretro.com.Util.AppLogger;

final class PriorityNotificationQueue
{
	private static String logTag = "OMNotificationsMgr.PriorityQueueMgr";
	/**
	 * Guards both queues and pendingItems; each instance method that touches them synchronizes on
	 * it.
	 */
	private Object lock;
	/**
	 * Maps each Priority to a LinkedList created on the first enqueue for that priority; emptied
	 * lists stay in the map until clear.
	 */
	private Map queues;

	private List pendingItems;

	PriorityNotificationQueue ()
	{
		queues = new HashMap ();
		lock = new Object ();
		pendingItems = new ArrayList ();
	}

	/**
	 * Returns the first item whose key has the same qualified name, or null for a null list or no
	 * match; callers hold the lock.
	 */
	private static QueuedNotification findMatch (List queuedItems,
		NotificationBuilder notification)
	{
		QueuedNotification result = null;

		if (queuedItems != null)
		{
			ResourceKey key = notification.key;
			String qualifiedName = key.qualifiedName ();
			Iterator it = queuedItems.iterator ();

			while (it.hasNext ())
			{
				QueuedNotification qnotification = (QueuedNotification) it.next ();
				NotificationBuilder notif = qnotification.notification;
				ResourceKey itemKey = notif.key;
				String itemQualName = itemKey.qualifiedName ();
				if (qualifiedName.equals (itemQualName))
				{
					result = qnotification;
					break;
				}
			}
		}

		return result;

	}

	final QueuedNotification poll ()
	{
		synchronized (lock)
		{
			Priority priority;
			// Priority.values() follows declaration order, so the first declared constant is
			// served first; with an empty list for the first and two items for the second, the
			// older of the two is returned.
			Priority[] priorities = Priority.values ();
			for (Priority priority2 : priorities)
			{
				priority = priority2;
				if (queues.containsKey (priority))
				{
					List list = (List) queues.get (priority);
					if (list.size () > 0)
						return (QueuedNotification) list.remove (0);
				}
			}
		}
		return null;
	}

	final void enqueue (QueuedNotification item)
	{
		if (item == null)
		{
			AppLogger.info (PriorityNotificationQueue.logTag, "Cannot add null notification to queue...");
		}
		else
		{

			NotificationBuilder notificationbuilder = item.notification;
			Priority priority = notificationbuilder.getPriority ();

			synchronized (lock)
			{

				List list;
				if (!queues.containsKey (priority))
				{
					list = new LinkedList ();
					queues.put (priority, list);
				}
				else
				{
					list = (List) queues.get (priority);
				}

				// Appending to the tail keeps items of the same priority in arrival order.
				list.add (item);
			}

		}
		return;
	}

	final boolean replaceNotification (NotificationBuilder notif)
	{
		boolean result = false;

		synchronized (lock)
		{
			// Held items are searched before the list for this builder's priority; a match keeps
			// its position and callback but now carries the new builder.
			QueuedNotification queuedNotification = findMatch (pendingItems, notif);
			if (queuedNotification == null)
			{
				Priority priority = notif.getPriority ();
				List queuedItems = (List) queues.get (priority);
				queuedNotification = findMatch (queuedItems, notif);
			}

			if (queuedNotification != null)
			{

				queuedNotification.notification = notif;
				result = true;
			}
		}

		return result;
	}

	final void clear ()
	{
		synchronized (lock)
		{
			// Only the priority lists are emptied; held pendingItems survive and return on the
			// next requeuePending.
			queues.clear ();
		}

		return;
	}

	final void addPendingItem (QueuedNotification item)
	{
		synchronized (lock)
		{
			pendingItems.add (item);
		}

		return;
	}

	final void removeNotification (NotificationBuilder notif)
	{
		synchronized (lock)
		{

			List queuedItems;
			QueuedNotification match = null;

			// Removes at most one match, checking held items first.
			queuedItems = pendingItems;
			match = findMatch (queuedItems, notif);
			if (match == null)
			{
				Priority priority = notif.getPriority ();
				if (queues.containsKey (priority))
				{
					queuedItems = (List) queues.get (priority);
					match = findMatch (queuedItems, notif);
				}
			}
			if (match != null)
				queuedItems.remove (match);
		}

		return;
	}

	final void requeuePending ()
	{
		synchronized (lock)
		{

			Iterator iterator;
			QueuedNotification item;

			iterator = pendingItems.iterator ();
			while (iterator.hasNext ())
			{
				item = (QueuedNotification) iterator.next ();

				// enqueue takes the same lock again, which Java monitors allow; items join the
				// tail of their priority lists in held order.
				enqueue (item);
			}

			pendingItems.clear ();
		}

		return;

	}

	final boolean isQueueEmpty ()
	{
		boolean result;

		synchronized (lock)
		{
			for (Priority priority : Priority.values ())
			{
				if (queues.containsKey (priority))
				{
					List list = (List) queues.get (priority);
					if (list.size () > 0)
					{
						result = false;
						return result;
					}
				}
			}

			result = true;
		}
		return result;
	}
}
