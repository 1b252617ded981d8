/*
 * Notification icon choice, stored on the builder by setIcon.
 */
package za.velretro.com.Ui.notifications;

public enum Severity
{
	None, Information, Error, Warning
}
