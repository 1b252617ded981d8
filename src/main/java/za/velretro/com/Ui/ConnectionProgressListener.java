/*
 * Event-bus receiver for connection progress that moves each progress event onto the UI thread
 * before the networks screen handles it.
 */
package za.velretro.com.Ui;

import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.bus2.EventReceiver;

final class ConnectionProgressListener
extends EventReceiver
{
	final NetworksActivity activity;

	private ConnectionProgressListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	ConnectionProgressListener( final NetworksActivity activity, final byte marker )
	{
		this( activity );
	}

	/**
	 * Bus events can arrive off the main thread, so the work is wrapped in a runnable and handed
	 * to runOnUiThread, where view updates are allowed.
	 */
	public final void onEvent( final OMConnectionProgressEvent event )
	{
		this.activity.runOnUiThread(
			new ConnectionProgressRunnable( this, event ) );
	}

	@Override
	public final void onEvent( final OMEvent event )
	{
		this.onEvent( (OMConnectionProgressEvent) event );
	}
}
