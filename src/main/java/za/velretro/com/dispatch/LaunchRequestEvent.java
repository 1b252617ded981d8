package za.velretro.com.dispatch;

/**
 * Dispatched when the start screen asks to launch the app.
 */
public class LaunchRequestEvent extends Event
{

	/**
	 * Every target must be an EventListener, or the cast throws.
	 */
	@Override
	final void dispatch(EventTarget target) 
	{
		((EventListener)target).onEvent(this);
	}

}
