package za.velretro.com.Ui.notifications;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects the title, messages, buttons and check boxes of a notification.
 * 
 * Setting the chosen option in a checkBox should happen in this class.
 */

public final class NotificationBuilder
{

	String tag;
	private int statusBarId;
	private TitleText titleText;
	List messages;
	int timeout;
	List buttons;
	List checkBoxes;
	Severity severity;
	PendingIntent contentIntent;
	
	NotificationMode mode;
	
	private Priority priority;
	boolean cancelable;
	ResourceKey key;
	/**
	 * The store that texts are resolved from.
	 */
	ResourceStore store;
	
	/**
	 * Creates a NotificationBuilder that contains no messages. The notification is cancelable by default.
	 */
	public NotificationBuilder(ResourceKey aKey, NotificationMode aMode)
	{
		this.key = aKey;
		this.mode = aMode;
		// Priority is left null until getPriority supplies Normal.
		this.cancelable = true;
	}
	
	/**
	 * Creates a copy of the list, and returns it.
	 * @param original the list to copy.
	 * @return A list that can be safely iterated over, without synchronization.
	 */
	static List copyList(List original)
	{
		// A null list gives an empty copy, so callers can check the size without a null test.
		List newList = new ArrayList();
		if (original != null)
			newList.addAll(original);
		
		return newList;
	}
	
	final Priority getPriority()
	{
		// Normal is written back, so later calls return it without the check.
		if (this.priority == null)
			this.priority = Priority.Normal;
		
		return this.priority;
	}
	
	public final NotificationBuilder addButton(NotificationButton button)
	{
		if (this.buttons == null)
			this.buttons = new ArrayList();
		this.buttons.add(button);
		
		return this;
	}
	
	public final NotificationBuilder addCheckBox(CheckBoxText checkBoxText)
	{
		if (this.checkBoxes == null)
			this.checkBoxes = new ArrayList();
		this.checkBoxes.add(checkBoxText);
		
		return this;
	}
	
	public final NotificationBuilder addMessage(Message2 messageText)
	{
		if (this.messages == null)
			this.messages = new LinkedList();
		this.messages.add(messageText);
		
		return this;
	}
	

	/**
	 * Returns a string or null.
	 */
	final String getTitle()
	{
		return (this.titleText != null) ? this.titleText.getText() : null;
	}
	
	/**
	 * Resolves all objects of type MessageBase, if the ResourceStore is set. Otherwise, does nothing.
	 */
	final void resolveStrings()
	{
		if (null != store)
		{
			// Title last; the order does not matter, since each text resolves on its own.
			ArrayList objects = new ArrayList();
			if (buttons != null)
				objects.addAll(buttons);
			if (checkBoxes != null)
				objects.addAll(checkBoxes);
			if (messages != null)
				objects.addAll(messages);
			if (titleText != null)
				objects.add(titleText);
			
			for (Iterator it = objects.iterator(); it.hasNext();)
			{
				MessageBase text = (MessageBase) it.next();
				text.resolveText(store);
			}
		}
	}

	public final int getStatusBarNotificationId()
	{
		// Zero when never set.
		return statusBarId;
	}
	/**
	 * Sets the flag "cancelable", whose default value is true. If true, the dialog will respond to taps outside of the dialog and to back button events.
	 * 
	 * @param cancelable if true the user can dismiss the dialog.
	 */
	public final NotificationBuilder setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}
	
	public final NotificationBuilder setContentIntent(PendingIntent aPendingIntent)
	{
		this.contentIntent = aPendingIntent;
		return this;
	}
	
	/**
	 * Sets the one Icon for this notification.
	 */
	public final NotificationBuilder setIcon(Severity severity)
	{
		this.severity = severity;
		return this;
	}
	

	public final NotificationBuilder setPriority(Priority priority)
	{
		this.priority = priority;
		return this;
	}

	public final NotificationBuilder setStatusBarNotificationId(int statusBarNotificationId)
	{
		this.statusBarId = statusBarNotificationId;
		return this;
	}

	/**
	 * The number of seconds to display a toast for.
	 */
	public final NotificationBuilder setTimeout(int seconds)
	{
		this.timeout = seconds;
		return this;
	}
	
	public final NotificationBuilder setTitle(TitleText text)
	{
		this.titleText = text;
		return this;
	}
	
	
}
