/*
 * Links Wi-Fi state changes to scanning by starting periodic scans when Wi-Fi becomes enabled and
 * removing pending scans when it becomes disabled.
 */
package za.velretro.com.conn.wlan;

import android.net.wifi.WifiManager;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

final class WifiStateScanListener extends EventReceiver {
	final WifiScanHandler scanHandler;

	WifiStateScanListener(WifiScanHandler scanHandler) {
		this.scanHandler = scanHandler;
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMWiFiStateChangeEvent) event);
	}

	public final void onEvent(OMWiFiStateChangeEvent stateChangeEvent) {
		if( stateChangeEvent != null ) {
			int curState = stateChangeEvent.getCurrentWiFiState();
			// Intermediate states such as enabling, disabling or unknown match neither branch and
			// leave the scan schedule as it is.
			if( curState == WifiManager.WIFI_STATE_ENABLED) {
				scanHandler.startPeriodicWifiScan();
			}
			else if( curState == WifiManager.WIFI_STATE_DISABLED ) {
				scanHandler.removeFutureWifiScans();
			}
		}
	}


}
