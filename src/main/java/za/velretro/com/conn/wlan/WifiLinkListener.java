/*
 * Callback through which a WifiLinkEvent is delivered to a listener.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.conn.wlan.events.WifiLinkEvent;

interface WifiLinkListener {
	void onWifiLinkNotification(final WifiLinkEvent linkEvent);
}
