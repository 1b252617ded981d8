package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

/**
 * Cancel button of the session limit dialog: the session ends now and Wi-Fi is disconnected.
 */
final class SessionLimitDisconnectListener implements DialogInterface.OnClickListener
{
	final SessionLimitActivity activity;

	SessionLimitDisconnectListener( final SessionLimitActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		AppLogger.logUi( "OM.SessionLimitActivity", "user ended the session" );
		// The disconnect uses the application context, which outlives the activity finished below.
		this.activity.sessionLimit.handleDisconnect( this.activity.appContext );
		dialog.dismiss();
		this.activity.finish();
	}
}
