/*
 * Event-bus receiver for WiFi RSSI changes that turns the raw value into a signal level and shows
 * it on the connected-network view when visible.
 */
package za.velretro.com.Ui;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiRssiEvent;
import za.velretro.com.bus2.EventReceiver;

final class WifiRssiListener
extends EventReceiver
{
	final NetworksActivity activity;

	private WifiRssiListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	WifiRssiListener( final NetworksActivity activity, final byte marker )
	{
		this( activity );
	}

	@Override
	public final void onEvent( final OMEvent event )
	{
		this.onEvent( (OMWiFiRssiEvent) event );
	}

	public final void onEvent( final OMWiFiRssiEvent event )
	{
		int rssi = event.getRssi();
		// The connection manager maps the raw RSSI to a level, which is then kept in the
		// activity's pendingPosition field.
		int signalLevel = this.activity.connectionManager.getSignalLevel( rssi );
		this.activity.pendingPosition = signalLevel;
		AppLogger.debug( "OM.NetworksActivity", "signal Level:" + signalLevel );

		// Both checks are needed: a null view would throw, and a hidden view is skipped, though
		// the level remains stored in the field.
		if( this.activity.connectedNetworkView != null &&
			this.activity.connectedNetworkView.isShown() )
		{
			this.activity.connectedNetworkView
				.setSignalLevel( this.activity.pendingPosition );
		}
	}
}
