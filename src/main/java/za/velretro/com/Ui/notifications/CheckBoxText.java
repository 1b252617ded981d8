package za.velretro.com.Ui.notifications;

/**
 * Text for a check box.
 */

public final class CheckBoxText extends MessageBase
{

	/**
	 * Text that is fetched from a store.
	 */
	public CheckBoxText(MessageText messageText)
	{
		// Only the first check box on a builder is shown.
		super(messageText);
	}

}
