/*
 * Session event; dispatch casts the target to EventListener and calls onEvent.
 */
package za.velretro.com.dispatch;

public final class SessionEvent extends Event
{

	@Override
	final void dispatch(EventTarget target)
	{
		((EventListener) target).onEvent(this);
	}

}
