/*
 * Runnable that, when run, passes a WiFi event and network collection to the networks screen's
 * scan-result handler, together with the current WiFi-enabled state.
 */
package za.velretro.com.Ui;

import za.velretro.com.events.WifiEventType;
import za.velretro.com.netassess.NetworkCollection;

final class WifiStateUpdateTask
implements Runnable
{
	final NetworksActivity activity;
	final WifiEventType event;
	final NetworkCollection status;

	WifiStateUpdateTask(final NetworksActivity activity, final WifiEventType event,
		final NetworkCollection status)
	{
		this.activity = activity;
		this.event = event;
		this.status = status;
	}

	@Override
	public final void run()
	{
		// The WiFi-enabled flag is read when the task runs, not when it was built, so it reflects
		// the state at that moment.
		NetworksActivity.handleScanResult( activity, activity.connectionManager.isWifiEnabled(),
			this.event, this.status );
	}
}
