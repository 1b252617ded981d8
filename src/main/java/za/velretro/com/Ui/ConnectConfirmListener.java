/*
 * Positive-button handler for the connect prompt that logs the approval and asks the networks
 * screen to start connecting to the chosen network.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class ConnectConfirmListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	ConnectConfirmListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppLogger.logUi( "OM.NetworksActivity", "user OK'ed connection prompt" );
		activity.startConnection();
	}
}
