/*
 * Event-bus receiver for available-network updates that passes each event's update type and
 * network list to the networks screen's scan-result handler.
 */
package za.velretro.com.Ui;

import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.bus2.EventReceiver;

final class AvailableNetworksListener
extends EventReceiver
{
	final NetworksActivity activity;

	private AvailableNetworksListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored; it only gives this package-visible constructor a signature
	 * distinct from the private one.
	 */
	AvailableNetworksListener( final NetworksActivity activity, final byte marker )
	{
		this( activity );
	}

	public final void onEvent( final OMAvailableNetworksEvent event )
	{
		NetworksActivity.postScanResult( this.activity, event.getUpdateType(),
			event.getNetworkList() );
	}

	@Override
	public final void onEvent( final OMEvent event )
	{
		this.onEvent( (OMAvailableNetworksEvent) event );
	}
}
