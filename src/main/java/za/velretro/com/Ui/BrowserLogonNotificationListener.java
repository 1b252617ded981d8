/*
 * Notification dismiss handler for the browser logon prompt that, on acceptance, logs the choice
 * and opens an http page with a view intent.
 */
package za.velretro.com.Ui;

import android.content.Intent;
import android.net.Uri;

import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Util.AppLogger;

final class BrowserLogonNotificationListener
implements DismissListener
{
	final NetworksActivity activity;

	BrowserLogonNotificationListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onNotificationDismissed( final NotificationButton button )
	{
		// Only the Accept button acts; every other button type falls to the default branch and
		// does nothing.
		switch( button.getType() )
		{
		default:
			/* do nothing */
			break;

		case Accept:
			AppLogger.logUi( "OM.NetworksActivity",
				"showNotAniPassNetworkDialog:user OK'ed browser logon prompt" );
			// ACTION_VIEW on an http URI lets the system choose an app to load it, started from
			// the activity context.
			Intent intent =
				new Intent( Intent.ACTION_VIEW, Uri.parse( "http://www.google.com" ) );
			this.activity.startActivity( intent );
			break;
		}
	}
}
