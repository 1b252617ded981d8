package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

/**
 * OK button of the session limit dialog. Where the policy offers to extend the session, the
 * session clock starts again; otherwise the warning is only acknowledged.
 */
final class SessionLimitExtendListener implements DialogInterface.OnClickListener
{
	final SessionLimitActivity activity;

	SessionLimitExtendListener( final SessionLimitActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		// When warnSessionTimeout is false, OK only closes the warning and no new session control
		// is started.
		if( this.activity.sessionLimit.warnSessionTimeout() )
		{
			AppLogger.logUi( "OM.SessionLimitActivity", "user extended the session" );
			this.activity.sessionLimit.startControl( this.activity.appContext );
		}
		dialog.dismiss();
		this.activity.finish();
	}
}
