package za.velretro.com.Ui;

import za.velretro.com.dispatch.ActionEvent;
import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

/**
 * Hands the actions and statistics the quality test reports to the speed test screen.
 */
final class SpeedTestStatsListener extends EventListener
{
	final SpeedTestActivity activity;

	SpeedTestStatsListener( final SpeedTestActivity activity, final Class eventClass )
	{
		super( eventClass );
		this.activity = activity;
	}

	@Override
	public final void onEvent( final Event event )
	{
		// The cast requires the subscribed event class to be ActionEvent or a subclass of it. Any
		// other class throws ClassCastException.
		ActionEvent actionEvent = (ActionEvent) event;
		SpeedTestActivity.handleAction( this.activity, actionEvent.getAction(), actionEvent.getStats() );
	}
}
