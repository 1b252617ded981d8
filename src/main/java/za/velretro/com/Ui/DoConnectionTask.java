/*
 * Named SafeThread task that, when run, calls the activity to connect to its current network.
 */
package za.velretro.com.Ui;

import za.velretro.com.Util.SafeThread;

final class DoConnectionTask
extends SafeThread
{
	final NetworksActivity activity;

	public DoConnectionTask(final NetworksActivity activity)
	{
		super( "OM.DoConnection" );
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.connectCurrentNetwork();
	}
}
