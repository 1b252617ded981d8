package za.velretro.com.dispatch;

/**
 * Dispatched when a provisioning result has been handled.
 */
public class ProvisionCompleteEvent extends Event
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
