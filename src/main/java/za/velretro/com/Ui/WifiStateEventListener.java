package za.velretro.com.Ui;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

/**
 * Passes Wi-Fi state changes from the event bus to the networks screen, which moves the Wi-Fi
 * slider and its label.
 */
final class WifiStateEventListener
extends EventReceiver
{
	final NetworksActivity activity;

	private WifiStateEventListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	/**
	 * The byte is ignored. It only tells this constructor apart from the private one.
	 */
	WifiStateEventListener( final NetworksActivity activity, final byte marker )
	{
		this( activity );
	}

	public final void onEvent( final OMWiFiStateChangeEvent event )
	{
		NetworksActivity.applyWifiState( this.activity, event.getCurrentWiFiState() );
	}

	@Override
	public final void onEvent( final OMEvent event )
	{
		// The cast requires this receiver to be subscribed only to Wi-Fi state change events, or
		// it throws ClassCastException.
		this.onEvent( (OMWiFiStateChangeEvent) event );
	}
}
