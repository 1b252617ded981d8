/*
 * Reacts to Wi-Fi being switched off on behalf of the WifiConnectionManager. It logs each state
 * transition. When the new state is disabled, it dispatches a disconnect event, unless the
 * manager's stored state is still WIFI_STATE_UNKNOWN, and cancels this app's notification with id
 * 0. For every non-null event it then stores the current state in manager.wifiState.
 */
package za.velretro.com.conn.wlan;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.events.LinkDisconnectedEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

final class WifiStateListener extends EventReceiver {
	final WifiConnectionManager manager;

	WifiStateListener(WifiConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMWiFiStateChangeEvent) event);
	}

	public final void onEvent(OMWiFiStateChangeEvent stateChangeEvent) {
		if(stateChangeEvent != null)
		{
			int prevState = stateChangeEvent.getPreviousWiFiState();
			int curState = stateChangeEvent.getCurrentWiFiState();
			WifiConnectionManager manager = this.manager;
			AppLogger.info("OM.WifiManager", "Received Wi-Fi status changed from " +
					WifiConnectionManager.getHumanReadableWifiState(prevState)
					+ " to " + WifiConnectionManager.getHumanReadableWifiState(curState));
			if(curState == WifiManager.WIFI_STATE_DISABLED)
			{
				AppLogger.info("OM.WifiManager", "WIFI disabled - sending LinkDisconnected");
				// manager.wifiState still holds the previous state here, because it is overwritten
				// only after this block.
				if(manager.wifiState != WifiManager.WIFI_STATE_UNKNOWN)
				{
					manager.dispatchLinkEvent(new LinkDisconnectedEvent(manager.currentAccessPoint.clone()));
				}
				AppLogger.info("OM.WifiManager", "WIFI disabled");
				NotificationManager notificationMgr = (NotificationManager) manager.context.getSystemService(Context
						.NOTIFICATION_SERVICE);
				// Removes the notification this app posted with id 0 and no tag.
				notificationMgr.cancel(0);
			}
			// Stored for every state, so the UNKNOWN check above always compares against the last
			// event seen.
			manager.wifiState = curState;
		}
	}
}
