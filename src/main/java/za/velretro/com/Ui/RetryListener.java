/*
 * Positive-button handler for the retry prompt that logs the click and asks the connection manager
 * to retry the connection.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class RetryListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	RetryListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppLogger.logUi( "OM.NetworksActivity", "user clicked Retry" );
		activity.connectionManager.retryConnection();
	}
}
