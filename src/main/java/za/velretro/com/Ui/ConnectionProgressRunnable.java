/*
 * Runnable built by the progress listener that, on the UI thread, passes the stored event and the
 * listener's activity to the screen's progress handler.
 */
package za.velretro.com.Ui;

import za.velretro.com.events.OMConnectionProgressEvent;

final class ConnectionProgressRunnable
implements Runnable
{
	final ConnectionProgressListener owner;
	final OMConnectionProgressEvent event;

	ConnectionProgressRunnable(final ConnectionProgressListener owner, 
		final OMConnectionProgressEvent event)
	{
		this.owner = owner;
		this.event = event;
	}

	@Override
	public final void run()
	{
		NetworksActivity.onConnectionProgress( this.owner.activity, this.event );
	}
}
