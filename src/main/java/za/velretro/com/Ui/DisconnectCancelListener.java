/*
 * Negative-button handler for the disconnect prompt that logs the cancel and has the networks
 * screen clear the network waiting for confirmation.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class DisconnectCancelListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	DisconnectCancelListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( DialogInterface dialog, int id )
	{
		AppLogger.logUi( "OM.NetworksActivity", "user cancelled disconnect prompt" );
		NetworksActivity.clearPendingNetwork( this.activity );
	}
}
