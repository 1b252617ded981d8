package za.velretro.com.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.Util.AppLogger;

/**
 * Closes the session limit dialog when the session has ended elsewhere (the local
 * "za.velretro.com.intent.Session" broadcast that NotificationReceiver sends on a timeout disconnect).
 */
final class SessionEndReceiver extends BroadcastReceiver
{
	final SessionLimitActivity activity;

	SessionEndReceiver( final SessionLimitActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive( final Context context, final Intent intent )
	{
		AppLogger.logUi( "OM.SessionLimitActivity", "session ended: "
			+ intent.getStringExtra( "za.velretro.com.SESSION_LIMIT_EVENT" ) );
		// Only a created dialog is dismissed. The activity finishes either way, so it never stays
		// open without its dialog.
		if( this.activity.dialog != null )
		{
			this.activity.dialog.dismiss();
		}
		this.activity.finish();
	}
}
