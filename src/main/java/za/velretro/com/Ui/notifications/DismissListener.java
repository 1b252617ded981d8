package za.velretro.com.Ui.notifications;

/**
 * Implement this listener to be notified about a dialog dismissal.
 */

public interface DismissListener
{
	/**
	 * The presenters here always pass null.
	 */
	public abstract void onNotificationDismissed(NotificationButton button);
}
