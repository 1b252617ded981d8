/*
 * Negative-button handler for the retry prompt that only logs the refusal and starts no further
 * connection attempt.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class RetryDeclineListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	RetryDeclineListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppLogger.logUi( "OM.NetworksActivity", "user clicked NO for retry prompt" );
	}
}
