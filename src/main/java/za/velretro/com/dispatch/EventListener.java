/*
 * Typed target; the class passed in names which events reach it.
 */
package za.velretro.com.dispatch;

public abstract class EventListener<T extends Event> extends EventTarget 
{

	public EventListener(Class cls)
	{
		name = cls.getName();
	}

	public abstract void onEvent(T event);
}
