package za.velretro.com.Ui.notifications;

/**
 * Constants for the different notification modes.
 */

public enum NotificationMode
{
	
	/**
	* Toast will be displayed only if the app is in the foreground.
	*/
	Toast,
	Dialog,
	DialogWithDonotAskAgain,
	AgreementDialog, 
	/**
	 * Shown only while the app is in the background.
	 */
	StatusBarNotification,
	/**
	 * The first message on a status bar notification is displayed if provided.
	 * Will be displayed even if the app is in the background. 
	 */
	RichStatusBarNotification
}
