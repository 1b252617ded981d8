/*
 * Holds a message's text, taken from an Android string resource with format arguments, from a
 * literal, or from a MessageText id resolved later against a ResourceStore.
 */
package za.velretro.com.Ui.notifications;

import android.content.Context;
import android.content.res.Resources;

import za.velretro.com.Util.App;

public abstract class MessageBase
{
	protected String text;
	protected MessageText textId;
	protected ResourceEntry resolved;

	public MessageBase (int resId, Object... formatArgs)
	{
		// A resId of zero or less leaves text null.
		if (resId > 0)
		{
			Context context = App.getContext ();
			Resources res = context.getResources ();
			this.text = res.getString (resId, formatArgs);
		}
	}

	public MessageBase (String text)
	{
		this.text = (text != null) ? text : "";
	}

	public MessageBase (MessageText textId)
	{
		this.textId = textId;
	}

	final String getText ()
	{
		return this.text;
	}

	final void resolveText (ResourceStore resources)
	{
		// Only id-based messages are resolved; resolved stays null otherwise, so getContentType
		// must follow resolveText on a message built from a MessageText.
		if (this.textId != null)
		{
			ResourceEntry entry = resources.getEntry (this.textId.text);
			this.resolved = entry;
			this.text = entry.resolveValue ();
		}
	}

	final ResourceType getContentType ()
	{
		ResourceType result = this.resolved.type;
		return result;
	}
}
