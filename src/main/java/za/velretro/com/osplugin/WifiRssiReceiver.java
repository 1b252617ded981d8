/*
 * Publishes each Wi-Fi signal strength change broadcast as an application event carrying the new
 * RSSI value.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.wifi.OMWiFiRssiEvent;

/* handles Rssi change received */
final class WifiRssiReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();
			if (action.equals(WifiManager.RSSI_CHANGED_ACTION) && intent != null) {
				// getIntExtra returns -65 when the intent lacks the RSSI extra, so an event is
				// still sent.
				int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -65);

				AppLogger.debug("OM.OSEventReceiver", "onRssiChange: " + rssi);
				OMWiFiRssiEvent wifiEvent = new OMWiFiRssiEvent(rssi);
				broadcastEvent(wifiEvent);
			}
		}
	}// onReceive
}
