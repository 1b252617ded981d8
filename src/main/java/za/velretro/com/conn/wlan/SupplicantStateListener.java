/*
 * Passes each non-null supplicant state event on to the manager's onSupplicantStateChanged.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiSupplicantStateEvent;

final class SupplicantStateListener extends EventReceiver {
	final WifiConnectionManager manager;

	SupplicantStateListener(WifiConnectionManager manager) {
		this.manager = manager;
	}

	/**
	 * The cast assumes only OMWiFiSupplicantStateEvent is delivered here; any other type throws
	 * ClassCastException.
	 */
	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMWiFiSupplicantStateEvent) event);
	}

	public final void onEvent(OMWiFiSupplicantStateEvent supplicantEvent) {
		if(supplicantEvent != null)
		{
			manager.onSupplicantStateChanged(supplicantEvent);
		}
	}
}
