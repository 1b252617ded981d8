/*
 * Applies an active-scan request to the scan handler. It stores the requested interval and
 * requests a scan immediately. If the interval is positive, it replaces any pending active poll
 * with one due after that interval.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMActiveWiFiScanRequestEvent;

final class ScanRequestListener extends EventReceiver {
	final WifiScanHandler scanHandler;

	ScanRequestListener(WifiScanHandler scanHandler) {
		this.scanHandler = scanHandler;
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMActiveWiFiScanRequestEvent) event);
	}

	public final void onEvent(OMActiveWiFiScanRequestEvent activeWiFiScanRequestEvent) {
		synchronized (ScanRequestListener.this) {
			if(activeWiFiScanRequestEvent != null) {
				scanHandler.scanIntervalMs = activeWiFiScanRequestEvent.getInterval();

				WifiScanHandler.requestWifiScan();

				// A zero or negative interval leaves the existing poll schedule untouched. With
				// 5000, a poll fires in 5000 ms, and pollWifiScan then repeats it every 5000 ms
				// until the interval is reset.
				if( scanHandler.isIntervalSet() ) {
					scanHandler.cancelActiveScan();
					scanHandler.scheduleActiveScan(scanHandler.scanIntervalMs);
				}
				AppLogger.info(WifiScanHandler.TAG, "received scan request for interval: ", scanHandler.scanIntervalMs, " ms");
			}
		}
	}
}
