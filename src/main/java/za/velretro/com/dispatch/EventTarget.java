/*
 * Holds the name EventManager uses as the registration key; empty by default.
 */
package za.velretro.com.dispatch;

public abstract class EventTarget 
{

	protected String name;

	public EventTarget()
	{
		name = "";
	}

	final String getName()
	{
		return name;
	}
}
