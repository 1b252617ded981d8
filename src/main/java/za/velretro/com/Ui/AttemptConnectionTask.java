/*
 * Named SafeThread task that, when run, hands its activity to the networks screen's static entry
 * point for starting a connection attempt.
 */
package za.velretro.com.Ui;

import za.velretro.com.Util.SafeThread;

final class AttemptConnectionTask
extends SafeThread
{
	final NetworksActivity activity;
	int index;

	public AttemptConnectionTask(final NetworksActivity activity, final int index)
	{
		super( "OM.AttemptConnection" );
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void run()
	{
		NetworksActivity.startConnectionAttempt( this.activity );
	}
}
