/*
 * Runnable that EventManager posts to the main thread. It logs the event name and listener count
 * under the given code, then calls the event's dispatch once for each target, in list order.
 */
package za.velretro.com.dispatch;

import java.util.Iterator;
import java.util.List;

import za.velretro.com.Util.AppLogger;

final class DispatchTask implements Runnable 
{

	private final EventManager owner;
	private final Event event;
	private final String name;
	private final List listeners;
	private final int eventCode;

	DispatchTask(EventManager owner, int eventCode, String name, List listeners, Event event)
	{
		this.owner = owner;
		this.eventCode = eventCode;
		this.name = name;
		this.listeners = listeners;
		this.event = event;
	}

	@Override
	public final void run() 
	{
		AppLogger.logEx(eventCode, "OM.EventManager", "Dispatching event... <" + this.name + "> to listeners = " + this.listeners.size());

		// The list is a private copy, so attach or detach calls made during this loop do not
		// affect it.
		Iterator i = listeners.iterator();
		while(i.hasNext())
		{
			EventTarget target = (EventTarget)i.next();
			event.dispatch(target);
		}
	}

}
