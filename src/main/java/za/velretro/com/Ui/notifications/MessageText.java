package za.velretro.com.Ui.notifications;

/**
 * A record that contains message text. A class like this is required to avoid having to support multiple constructors that take a String.
 */

public final class MessageText
{
	String text;

	/**
	 * @param text message text
	 */
	MessageText(String text)
	{
		// Read by MessageBase through its constructor that takes a MessageText.
		this.text = text;
		
	}
	
	
}
