/*
 * Data-free login event; dispatch casts the target to EventListener, calling onEvent.
 */
package za.velretro.com.dispatch;

public final class LoginEvent2 extends Event
{

	@Override
	final void dispatch(EventTarget target)
	{
		((EventListener) target).onEvent(this);
	}

}
