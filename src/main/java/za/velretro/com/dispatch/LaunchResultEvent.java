package za.velretro.com.dispatch;

/**
 * Dispatched with the result of a launch request.
 */
public class LaunchResultEvent extends Event
{

	@Override
	final void dispatch(EventTarget target) 
	{
		((EventListener)target).onEvent(this);
	}

}
