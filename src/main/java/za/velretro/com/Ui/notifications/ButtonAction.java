package za.velretro.com.Ui.notifications;

/**
 * Actions that consumers can add to buttons to perform actions.
 */

public enum ButtonAction
{
	/**
	 * Uninitialized marks a button built without an action.
	 */
	Uninitialized, DoNothing, Connect, Disconnect, Deactivate, Update
}
