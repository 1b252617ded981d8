/*
 * Converts the OS Wi-Fi state-change broadcast into an OMWiFiStateChangeEvent holding the new and
 * previous WifiManager states, logging the transition before broadcasting it.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

/* handles Wi-Fi enable/disable changes received from the OS */
final class WifiStateReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();
			// The null check must come first because equals is called on the action itself.
			if (action != null && action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// A missing extra falls back to WIFI_STATE_UNKNOWN rather than failing, for either
				// state.
				int currentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);

				AppLogger.info("OM.OSEventReceiver", "onWifiStateChange: ", previousState, " -> ", currentState);
				OMWiFiStateChangeEvent wifiEvent = new OMWiFiStateChangeEvent(currentState, previousState);
				broadcastEvent(wifiEvent);
			}
		}
	}// onReceive
}
