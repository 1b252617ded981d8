/*
 * Applies exclusive on/off changes from the bus to the matching tracked network, found by SSID
 * ignoring case. It runs on the bus caller's thread and writes the network directly, not through
 * the service's event queue.
 */
package za.velretro.com.netassess;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMWiFiNetworkExclusiveChangeEvent;

final class ExclusiveChangeListener extends EventReceiver {
	final NetworkService service;

	ExclusiveChangeListener(NetworkService service) {
		this.service = service;
	}

	@Override
	public final void onEvent(OMEvent event) {
		// The cast relies on this receiver being subscribed only to
		// OMWiFiNetworkExclusiveChangeEvent.
		onEvent((OMWiFiNetworkExclusiveChangeEvent) event);
	}

	public final void onEvent(OMWiFiNetworkExclusiveChangeEvent event) {
		if (event != null) {
			String ssid = event.getSsid();
			boolean isExclusive = event.isExclusiveOn();

			AppLogger.debug(service.tag, "exclusive ssid: ", ssid, ", isExclusiveOn: ", isExclusive);

			WiFiNetwork wn = service.networkCollection.getNetworkCaseInsensitive(ssid);
			// An SSID with no network in the collection is ignored.
			if (wn != null) {
				wn.setExclusive(isExclusive);
			}
		}
	}
}
