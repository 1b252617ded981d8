/*
 * Dialog button handler that clears the user's selected network, sets the status text from the
 * network list and queues a DISABLE disconnect.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.ConnectionEventType;

final class DisconnectPromptListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	DisconnectPromptListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		AppLogger.logUi( "OM.NetworksActivity", "user OK'ed disconnect prompt" );
		NetworksActivity.clearUserSelectedNetwork( activity );

		// With one or more entries in the static list the user is asked to pick a network; with
		// zero the no-networks message is shown instead.
		if( NetworksActivity.networkList.size() > 0 )
		{
			activity.connStatusText.setText( R.string.nl_select_network );
		}
		else
		{
			activity.connStatusText.setText( R.string.nl_no_networks_available );
		}

		// Posting to the main handler defers the disconnect request until after this click handler
		// has updated the status text.
		activity.mainHandler.post( new DoDisconnectTask(
			activity, ConnectionEventType.DISABLE ) );
	}
}
