package za.velretro.com.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes the session limit dialog and its activity without a choice; other keys pass through.
 */
final class SessionLimitKeyListener implements DialogInterface.OnKeyListener
{
	final SessionLimitActivity activity;

	SessionLimitKeyListener( final SessionLimitActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final boolean onKey( final DialogInterface dialog, final int keyCode, final KeyEvent event )
	{
		if( keyCode != KeyEvent.KEYCODE_BACK )
		{
			// Returning false lets the dialog handle other keys itself.
			return false;
		}
		// Back neither extends nor disconnects the session.
		dialog.dismiss();
		this.activity.finish();
		return true;
	}
}
