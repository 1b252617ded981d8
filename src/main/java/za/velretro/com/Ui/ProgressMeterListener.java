/*
 * Event-bus receiver for progress-meter updates that logs each value and passes it to the networks
 * screen to show connection progress.
 */
package za.velretro.com.Ui;

import za.velretro.com.Ui.Pbar.OMProgressMeterEvent;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.OMEvent;
import za.velretro.com.bus2.EventReceiver;

final class ProgressMeterListener
extends EventReceiver
{
	final NetworksActivity activity;

	private ProgressMeterListener( final NetworksActivity activity )
	{
		this.activity = activity;
	}

	ProgressMeterListener( final NetworksActivity activity, final byte marker )
	{
		this( activity );
	}

	/**
	 * The value is read twice from the event, once for the debug log and once for the activity
	 * call.
	 */
	public final void onEvent( final OMProgressMeterEvent event )
	{
		AppLogger.debug( "OM.NetworksActivity",
			"received progress value of " +
				Integer.toString( event.getProgreseValue() ) );
		NetworksActivity.setConnectionProgress( this.activity, event.getProgreseValue() );
	}

	@Override
	public final void onEvent( final OMEvent event )
	{
		// Bus entry point that casts every event to the progress-meter type, so any other event
		// type delivered here throws ClassCastException.
		this.onEvent( (OMProgressMeterEvent) event );
	}
}
