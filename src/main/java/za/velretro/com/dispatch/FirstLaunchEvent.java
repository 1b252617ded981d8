package za.velretro.com.dispatch;

/**
 * Dispatched on the first launch of the app.
 */
public class FirstLaunchEvent extends Event
{

	@Override
	final void dispatch(EventTarget target) 
	{
		((EventListener)target).onEvent(this);
	}

}
