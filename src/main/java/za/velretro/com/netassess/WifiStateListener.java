/*
 * Posts each Wi-Fi radio state change from the bus to NetworkService as a WifiRadioEvent. There,
 * the disabled state clears all networks and makes scan results be ignored until another state
 * arrives.
 */
package za.velretro.com.netassess;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

// Listener for Wi-Fi radio state changes
final class WifiStateListener extends EventReceiver {
	final NetworkService service;

	WifiStateListener(NetworkService service) {
		this.service = service;
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMWiFiStateChangeEvent) event);
	}

	public final void onEvent(OMWiFiStateChangeEvent evt) {
		WifiRadioEvent wre = new WifiRadioEvent(service, evt.getCurrentWiFiState());
		service.postEvent(wre);
	}
}
