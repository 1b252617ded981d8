/*
 * Root event type; DispatchTask calls each subclass's dispatch once per listener.
 */
package za.velretro.com.dispatch;

public abstract class Event 
{
	abstract void dispatch(EventTarget target);
}
