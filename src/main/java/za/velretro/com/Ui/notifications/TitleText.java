package za.velretro.com.Ui.notifications;

/**
 * A message that is a dialog title.
 */

public final class TitleText extends MessageBase
{
	
	/**
	 * Creates a text that resolves by looking up a resource.
	 */
	public TitleText(int resourceId)
	{
		// Resolved later through resolveStrings when a store is set.
		super(resourceId);
	}
	
	/**
	 * Literal text does not need to be resolved.
	 */
	public TitleText(String messageText)
	{
		super(messageText);
	}

	/**
	 * Text that is fetched from a store.
	 */
	public TitleText(MessageText messageText)
	{
		super(messageText);
	}

}
