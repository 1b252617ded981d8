/*
 * Listens for connectivity events, and when wifi reports CONNECTED it forces an immediate internet
 * test through WifiUtil. Once the app's activated state is nonzero, the next event unsubscribes it
 * instead of testing.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.Util.App;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.state.ConnectionLevel;

final class ConnectivitySubscriber extends EventReceiver {
	public final void onEvent(OMConnectivityEvent event) {
		if (ApplicationPrefs.getInstance(App.getContext())
				.getAppActivatedState() != 0) {
			EventCenter.getInstance().unsubscribe(this);
		} else {
			if (event != null) {
				String networkType = event.getNetworkType();
				if ((networkType != null)
						&& (networkType.compareTo("wifi") == 0)
						&& (event.getConnectionState() == ConnectionLevel.CONNECTED)) {
					// Zeroing the timestamp makes the 15-second throttle in testInternetConnection
					// pass for this call.
					WifiUtil.lastTestTime = 0;
					WifiUtil.testInternetConnection();
				}
			}
		}
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMConnectivityEvent) event);
	}
}
