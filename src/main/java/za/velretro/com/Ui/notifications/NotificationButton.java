/*
 * Pairs resolvable label text with a button role and an action; the resource-id constructor always
 * leaves the action Uninitialized.
 */
package za.velretro.com.Ui.notifications;

/**
 * A button that is displayed on an Android dialog.
 */

public class NotificationButton extends MessageBase
{

	/**
	 * Its name is what PreferenceStore saves for a chosen button.
	 */
	private ButtonType type;
	
	private ButtonAction action;
	
	public NotificationButton(ButtonType type, int resourceId, Object ... arguments)
	{
		super(resourceId, arguments);
		this.type = type;
		this.action = ButtonAction.Uninitialized;
		
	}
	
	public NotificationButton(ButtonType type, MessageText messageText, ButtonAction action)
	{
		super(messageText);
		this.type = type;
		this.action = action;
	}
	
	public ButtonAction getAction()
	{
		return this.action;
	}

	public ButtonType getType()
	{
		return this.type;
	}

}
