/*
 * On a scan-results broadcast, fetches the latest results from the shared Wi-Fi manager and
 * publishes them as an application event.
 */
package za.velretro.com.osplugin;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.events.wifi.OMWiFiScanResultEvent;

/* handles scan result state changes received from the OS */
final class WifiScanResultReceiver extends BaseEventReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (intent != null) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				AppLogger.debug("OM.OSEventReceiver", "sending scan result");
				// The intent carries no list; results come from the WifiManager cached by the
				// Initializer singleton, which is created on first use.
				List<ScanResult> scanlist = Initializer.getInstance().getWifiManager().getScanResults();
				if (scanlist != null) {
					OMWiFiScanResultEvent wifiEvent = new OMWiFiScanResultEvent(scanlist);
					broadcastEvent(wifiEvent);
				} else {
					// A null list publishes nothing, so listeners see no event for this broadcast.
					AppLogger.error("OM.OSEventReceiver", "received null scan list");
				}
			}
		}
	}
}
