/*
 * Turns each bus RSSI event into an RssiChangeEvent posted to NetworkService, so the active
 * network's signal is updated on the service thread and not on the bus thread.
 */
package za.velretro.com.netassess;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiRssiEvent;

// Listener for RSSI changes
final class RssiEventListener extends EventReceiver {
	final NetworkService service;

	RssiEventListener(NetworkService service) {
		this.service = service;
	}

	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMWiFiRssiEvent) event);
	}

	public final void onEvent(OMWiFiRssiEvent evt) {
		RssiChangeEvent rce = new RssiChangeEvent(service, evt.getRssi());
		service.postEvent(rce);
	}
}
