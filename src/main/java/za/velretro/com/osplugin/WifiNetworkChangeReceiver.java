/*
 * Converts Wi-Fi network-state broadcasts into application events: the network info and access
 * point BSSID are read from the intent, the coarse and detailed OS states are each mapped to
 * application enums, and one event carrying all three is published through the inherited event
 * center.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.wifi.OMWiFiNetworkChangedEvent;
import za.velretro.com.state.LinkState;
import za.velretro.com.state.NetworkStatus;

/* handles network change received */
public final class WifiNetworkChangeReceiver extends BaseEventReceiver {
	/**
	 * logging ID
	 */
	private static String logTag = "OM.OSWifiNetworkChangeReceiver";

	/**
	 * intent receiver's on-receive method
	 * 
	 * @param context
	 *            the application context
	 * @param intent
	 *            the details
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) && intent != null) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Null when the extra is absent; it is passed on to the event unchanged.
				String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);

				AppLogger.info(logTag, "onNetworkStateChange: ", networkInfo.toString(), "BSSID: ", bssid);

				// States the converter does not list become NetworkStatus.UNKNOWN.
				NetworkStatus state = OsUtil.convertNetworkState(networkInfo.getState());
				// States the converter does not list become LinkState.UNKNOWN.
				LinkState detailedState = OsUtil.convertDetailedState(networkInfo.getDetailedState());

				OMWiFiNetworkChangedEvent wifiEvent = new OMWiFiNetworkChangedEvent(bssid, state, detailedState);
				broadcastEvent(wifiEvent);
			}
		}
	}// onReceive

}
