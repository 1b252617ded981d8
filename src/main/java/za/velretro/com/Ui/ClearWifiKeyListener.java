/*
 * Positive-button handler for the clear-WiFi-key prompt: it deletes the stored password for the
 * activity's selected network through the connection manager.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;
import android.widget.Toast;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;

final class ClearWifiKeyListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	ClearWifiKeyListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( DialogInterface dialog, int id )
	{
		AppLogger.logUi( "OM.NetworksActivity", "WiFi key cleared" );

		// call into the connection manager to delete the WiFi password
		activity.connectionManager.delete( activity.selectedNetwork );
		// The confirmation toast is posted to the UI handler, so it is shown on that handler's
		// thread after the delete call has returned.
		activity.uiHandler.post( new ShowToastTask(activity,
			R.string.wifi_password_cleared, Toast.LENGTH_SHORT) );
	}
}
