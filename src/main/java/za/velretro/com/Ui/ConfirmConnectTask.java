package za.velretro.com.Ui;

import za.velretro.com.Util.SafeThread;

/**
 * Task to confirm connecting to or disconnecting from a selected network
 */
public final class ConfirmConnectTask
extends SafeThread
{
	final NetworksActivity activity;
	/** the position */
	int position;

	public ConfirmConnectTask(final NetworksActivity activity, final int position)
	{
		super( "OM.ConfirmConnectDisconnect" );
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void run()
	{
		NetworksActivity.selectNetwork( this.activity, this.position );
	}
}
