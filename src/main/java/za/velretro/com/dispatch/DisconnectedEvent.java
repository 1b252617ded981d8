/*
 * Network event with an empty constructor; dispatch casts the target to EventListener, then calls
 * onEvent.
 */
package za.velretro.com.dispatch;

public final class DisconnectedEvent extends NetworkEvent
{

	public DisconnectedEvent()
	{
	}

	@Override
	final void dispatch(EventTarget target)
	{
		((EventListener) target).onEvent(this);
	}

}
