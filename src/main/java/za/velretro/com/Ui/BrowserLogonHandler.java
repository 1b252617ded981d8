package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.R;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.BrowserLogonDialog;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.netassess.NetworkService;

/**
 * Handler that shows the browser logon prompt for the active network when message 3 arrives; every
 * other message code is ignored.
 */
final class BrowserLogonHandler extends Handler
{
	final NetworksActivity activity;

	BrowserLogonHandler(final NetworksActivity activity )
	{
		this.activity = activity;
	}

	/**
	 * Handles UI messages, prompting for browser logon when requested
	 * @param msgObj a message received via the UI message bus
	 */
	@Override
	public final void handleMessage( final Message msgObj )
	{
		WiFiNetwork network;

		super.handleMessage( msgObj );
		switch( msgObj.what )
		{
		default:
			/* do nothing */
			break;

		case 3:
			// The dialog is created lazily on first use and then reused for later messages.
			if( this.activity.progressHandle == null )
			{
				this.activity.progressHandle =
					new BrowserLogonDialog( this.activity );
			}

			// get the active network, and prompt holder
			network = NetworkService.getInstance().getActiveNetwork();

			// With no active network the dialog is reset rather than shown, so no prompt appears
			// for a null SSID.
			if( network == null )
			{
				AppLogger.logUi( "OM.NetworksActivity",
					"not prompting browser logon as network is null" );
				this.activity.progressHandle.reset();
			}
			else
			{
				// show the browser logon prompt
				this.activity.progressHandle.show( network.ssid,
					this.activity.getString( R.string.PromptBrowserLogon ) );
			}
			break;
		}
	}
}
