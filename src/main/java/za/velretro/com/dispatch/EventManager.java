/*
 * Keeps a process-wide map from event class name to the list of targets attached under that name,
 * guarded by the EventManager class lock. dispatchEvent copies the list for the event's class
 * while holding the lock and posts a DispatchTask to a main-looper Handler, so listeners run on
 * the main thread.
 */
package za.velretro.com.dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventManager 
{

	private EventManager()
	{
	}

	private static EventManager instance = new EventManager();

	public static EventManager getInstance()
	{
		if(instance == null)
			instance = new EventManager();
		return instance;
	}

	private static Map listeners = new HashMap();	
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * adds a listener
	 * @param listener to o be added
	 */
	public void attachListener(EventTarget listener)
	{
		if(listener != null)
		{
			synchronized(EventManager.class)
			{
				final String name = listener.getName();
				// Lists are created on first attach; attaching the same listener twice stores it
				// twice, so it then gets each event twice.
				if(listeners.containsKey(name) == false)
				{
					listeners.put(name, new LinkedList());
				}				
				((List)listeners.get(name)).add(listener);
			}
		}	
	}

	/**
	 * removes listener
	 * @param listener to be removed
	 */
	public void detachListener(EventTarget listener)
	{
		synchronized(EventManager.class)
		{
			if(listener != null)
			{
				// The listener's name is not used here, so every list is scanned; remove drops
				// only the first matching entry in each.
				Iterator i = listeners.values().iterator();
				while(i.hasNext())
				{
					List l = (List)i.next();
					l.remove(listener);
				}
			}
		}
	}

	/**
	 * Dispatches the event on the main thread to the listeners attached for its class.
	 * @param event 
	 */
	public void dispatchEvent(final Event event, final int eventCode)
	{
		final String name = event.getClass().getName();

		final List l = new LinkedList();

		synchronized(EventManager.class)
		{
			List listeners = (List)EventManager.listeners.get(name);
			// No list for this class means nothing is posted; an emptied list still posts a task.
			if(listeners == null)
				return;

			l.addAll(listeners);

		}

		handler.post(new DispatchTask(this, eventCode, name, l, event));

	}

}
