/*
 * Negative-button handler for the clear-WiFi-key prompt; it only logs the cancel, leaving the
 * stored key and the selected network untouched.
 */
package za.velretro.com.Ui;

import android.content.DialogInterface;

import za.velretro.com.Util.AppLogger;

final class ClearWifiKeyCancelListener
implements DialogInterface.OnClickListener
{
	final NetworksActivity activity;

	ClearWifiKeyCancelListener(final NetworksActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( DialogInterface dialog, int id )
	{
		AppLogger.logUi( "OM.NetworksActivity", "cancel clear WiFi key prompt" );
	}
}
