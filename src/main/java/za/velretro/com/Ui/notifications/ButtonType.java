/*
 * Button roles, saved by name in preferences and read back with valueOf.
 */
package za.velretro.com.Ui.notifications;

public enum ButtonType
{
	Uninitialized, Accept, Reject, Neutral
}
