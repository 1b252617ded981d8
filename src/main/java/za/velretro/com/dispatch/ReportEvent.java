/*
 * Report event; dispatch casts the target to EventListener and calls onEvent.
 */
package za.velretro.com.dispatch;

public final class ReportEvent extends Event
{

	@Override
	final void dispatch(EventTarget target)
	{
		((EventListener) target).onEvent(this);
	}

}
