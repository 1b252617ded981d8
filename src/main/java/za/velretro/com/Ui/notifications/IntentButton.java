package za.velretro.com.Ui.notifications;

import android.app.PendingIntent;

/**
 * A button that is displayed on an Android notification and fires a pending intent.
 */

public final class IntentButton extends NotificationButton
{
	
	private PendingIntent pendingIntent;
	
	private int iconId;
	
	public IntentButton(int iconId, PendingIntent pendingIntent, int resourceId, Object ... arguments)
	{
		// Always Uninitialized, so a stored choice can never match an IntentButton in
		// getStoredChoice.
		super(ButtonType.Uninitialized, resourceId, arguments);
		this.pendingIntent = pendingIntent;
		this.iconId = iconId;
		
	}
	
	public final int getIconId()
	{
		return this.iconId;
	}
	
	public final PendingIntent getPendingIntent()
	{
		return this.pendingIntent;
	}
}
