/*
 * Notification dismiss handler for the connect prompt that starts the connection through the
 * activity only when the pressed button is Accept.
 */
package za.velretro.com.Ui;

import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;

final class ConnectNotificationListener
implements DismissListener
{
	final NetworksActivity activity;

	ConnectNotificationListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onNotificationDismissed( final NotificationButton button )
	{
		// Any other button type, such as a decline, leaves the connection unstarted.
		if( button.getType() == ButtonType.Accept )
		{
			activity.startConnection();
		}
	}
}
