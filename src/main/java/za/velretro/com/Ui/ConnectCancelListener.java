/*
 * Negative-button handler for the connect prompt that logs the cancel and has the networks screen
 * clear the network that was waiting for confirmation.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class ConnectCancelListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	ConnectCancelListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( DialogInterface dialog, int id )
	{
		AppLogger.logUi( "OM.NetworksActivity", "user cancelled connection prompt" );
		NetworksActivity.clearPendingNetwork( this.activity );
	}
}
