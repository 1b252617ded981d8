package za.velretro.com.Ui.notifications;

/**
 * A message that is displayed on an Android dialog. This class has a name that is
 * distinct from "Message", so that there is less of a chance of confusing this with an event message.
 */
public final class Message2 extends MessageBase
{

	/**
	 * Creates a text that resolves by looking up a resource.
	 */
	public Message2(int resourceId, Object... arguments)
	{
		// Arguments are passed to MessageBase with the resource id.
		super(resourceId, arguments);
	}
	
	/**
	 * Literal text does not need to be resolved.
	 */
	public Message2(String messageText)
	{
		super(messageText);
	}

	/**
	 * Text that is fetched from a store.
	 */
	public Message2(MessageText messageText)
	{
		super(messageText);
	}

}
