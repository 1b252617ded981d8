package za.velretro.com.Util;

import android.net.wifi.WifiManager;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiStateChangeEvent;

/**
 * Watches the Wi-Fi radio for the notification service: once Wi-Fi is off no network is in
 * range, so the networks-available and credential notices are removed.
 */
final class NetworkStateObserver extends EventReceiver {
	private final NotificationService service;

	NetworkStateObserver(NotificationService service) {
		this.service = service;
		// Subscribed to Wi-Fi state changes only, which is why onEvent can cast without a check.
		EventCenter.getInstance().subscribe(OMWiFiStateChangeEvent.class, this);
	}

	@Override
	public final void onEvent(OMEvent event) {
		int state = ((OMWiFiStateChangeEvent) event).getCurrentWiFiState();
		// The enabling and unknown states leave the notices in place.
		if (state == WifiManager.WIFI_STATE_DISABLING || state == WifiManager.WIFI_STATE_DISABLED) {
			service.clearNotifications();
		}
	}
}
