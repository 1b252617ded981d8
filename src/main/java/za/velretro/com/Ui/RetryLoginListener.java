/*
 * Retry-login button handler that either retries the connection or leaves it to the account
 * prompt, based on the activity's account-settings state.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class RetryLoginListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	RetryLoginListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppLogger.logUi( "OM.NetworksActivity", "user clicked Retry login" );
		// Short-circuit order matters: the prompt is tried only when account settings are enabled,
		// and a retry happens when settings are disabled or no prompt was shown.
		if( !this.activity.accountSettingsEnabled || !this.activity.promptForAccountIfNeeded() )
		{
			this.activity.connectionManager.retryConnection();
		}
		else
		{
			AppLogger.info( "OM.NetworksActivity", "User prompted for user credentials" );
		}
	}
}
