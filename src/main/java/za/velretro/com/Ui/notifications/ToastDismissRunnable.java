/*
 * Posted with the toast timeout delay; tells the notifier's listener the toast was dismissed.
 */
package za.velretro.com.Ui.notifications;

/**
 * Called by Android after a duration.
 */
final class ToastDismissRunnable implements Runnable
{
	final ToastShowRunnable showRunnable;
	
	ToastDismissRunnable(ToastShowRunnable runnable)
	{
		this.showRunnable = runnable;
	}
	
	@Override
	public final void run()
	{
		showRunnable.baseObject.notifyDismissed();
	}
}
