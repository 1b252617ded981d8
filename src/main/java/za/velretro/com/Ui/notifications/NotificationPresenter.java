package za.velretro.com.Ui.notifications;

/**
 * Objects that implement this interface can display notifications.
 */
interface NotificationPresenter
{
	/**
	 * Returns true if the previous notification maintained by the caller can be dismissed.
	 */
	public boolean canDiscard();
	
	/**
	 * Returns true if this notification can be shown.
	 */
	public boolean canShow();
	
	/**
	 * Dismisses the previous notification, if any.
	 */
	public void dismiss();

	/**
	 * Shows a notification. The caller should check canShow before calling this method.
	 */
	public void show(DismissListener listener);
}
