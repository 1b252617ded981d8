package za.velretro.com.conn.wlan;

import za.velretro.com.conn.wlan.events.WifiLinkEvent;

/**
 * Callback interface through which notifications of connection progress and/or
 * failure are communicated from the wifi machines back to the Connection
 * Manager.
 */
public interface WifiNotificationListener {
	/**
	 * Called for every link event that the state machine accepts in onEvent.
	 */
	void onWifiNotification(WifiLinkEvent connectionProgress);
}
