/*
 * Notification dismiss handler for the invalid-credential prompt that opens account settings when
 * the user accepts it.
 */
package za.velretro.com.Ui;

import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Util.AppLogger;

final class InvalidCredentialListener
implements DismissListener
{
	final NetworksActivity activity;

	InvalidCredentialListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onNotificationDismissed( final NotificationButton button )
	{
		// Only Accept acts; other buttons close the prompt without opening settings or logging
		// anything.
		if( button.getType() == ButtonType.Accept )
		{
			AppLogger.logUi( "OM.NetworksActivity",
				"user acknowledged invalid credential prompt" );
			activity.openAccountSettings();
		}
	}
}
