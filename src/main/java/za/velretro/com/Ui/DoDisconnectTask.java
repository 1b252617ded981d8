/*
 * Named SafeThread task that, when run, passes its stored connection action to the networks
 * screen's static disconnect request.
 */
package za.velretro.com.Ui;

import za.velretro.com.Util.SafeThread;
import za.velretro.com.conn.ConnectionEventType;

final class DoDisconnectTask
extends SafeThread
{
	final NetworksActivity activity;
	/**
	 * The event type sent with the request, for example DISABLE from the disconnect prompt
	 * handlers.
	 */
	private ConnectionEventType action;

	public DoDisconnectTask(final NetworksActivity activity, final ConnectionEventType action)
	{
		super( "OM.DoDisconnect" );
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void run()
	{
		NetworksActivity.requestDisconnect( this.activity, this.action );
	}
}
