/*
 * Positive-button handler for the disconnect prompt: it clears the user's selected network, resets
 * the status text and queues a disconnect on the main handler.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.ConnectionEventType;

final class DisconnectConfirmListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	DisconnectConfirmListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppLogger.logUi( "OM.NetworksActivity", "user OK'ed disconnect prompt" );
		NetworksActivity.clearUserSelectedNetwork( activity );

		// The text depends on the shared static network list: three networks give the
		// select-network prompt, an empty list gives no-networks-available.
		if( NetworksActivity.networkList.size() > 0 )
		{
			activity.connStatusText.setText( R.string.nl_select_network );
		}
		else
		{
			activity.connStatusText.setText( R.string.nl_no_networks_available );
		}

		// The disconnect is posted with DISABLE, so it runs after the selection has been cleared
		// and the status text set.
		activity.mainHandler.post( new DoDisconnectTask(activity,
			ConnectionEventType.DISABLE ) );
	}
}
