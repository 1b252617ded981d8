/*
 * Starts periodic Wi-Fi scanning when the screen turns on and removes pending scans when it turns
 * off.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMScreenEvent;

final class ScreenStateListener extends EventReceiver {
	final WifiScanHandler scanHandler;

	ScreenStateListener(WifiScanHandler scanHandler) {
		this.scanHandler = scanHandler;
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMScreenEvent) event);
	}

	public final void onEvent(OMScreenEvent screenEvent) {
		if(screenEvent != null) {
			boolean isScreenOnEvent = screenEvent.isScreenOn();

			if(isScreenOnEvent) {
				scanHandler.startPeriodicWifiScan();
			}
			else {
				// In active mode this removes only the passive poll, so active polling keeps
				// running with the screen off.
				scanHandler.removeFutureWifiScans();
			}
		}
	}
}
