/*
 * Ends a requested active-scan interval by resetting the scan handler's interval to zero.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMActiveWiFiScanEndRequestEvent;

final class ScanEndListener extends EventReceiver {
	final WifiScanHandler scanHandler;

	ScanEndListener(WifiScanHandler scanHandler) {
		this.scanHandler = scanHandler;
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMActiveWiFiScanEndRequestEvent) event);
	}

	@SuppressWarnings("unused")
	public final void onEvent(OMActiveWiFiScanEndRequestEvent activeWiFiScanEndRequestEvent) {
		synchronized (ScanEndListener.this) {
			AppLogger.info(WifiScanHandler.TAG, "received scan request end");
			// With zero, isIntervalSet is false, so the next active poll falls back to the fixed
			// 15000 or 60000 ms delay; an already queued poll is left in place.
			scanHandler.scanIntervalMs = 0;
		}
	}
}
