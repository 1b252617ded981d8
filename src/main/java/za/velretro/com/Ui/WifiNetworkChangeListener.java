/*
 * Watches Wi-Fi state changes for the captive portal handler and triggers its captive message each
 * time the link enters the captive portal check state.
 */
package za.velretro.com.Ui;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiNetworkChangedEvent;
import za.velretro.com.state.LinkState;

final class WifiNetworkChangeListener extends EventReceiver {
	final CaptivePortalHandler captiveHandler;
	
	private WifiNetworkChangeListener(CaptivePortalHandler captiveHandler) {
		super();
		
		this.captiveHandler = captiveHandler;
	}
	
	WifiNetworkChangeListener(CaptivePortalHandler captiveHandler, byte ignored) {
		this(captiveHandler);
	}
	
	@Override
	public final void onEvent(OMEvent ev) {
		this.onEvent((OMWiFiNetworkChangedEvent) ev);
	}
	
	public final void onEvent(OMWiFiNetworkChangedEvent event) {
		if (event != null) {
			LinkState detailedState = event.getDetailedState();
			
			// Comparing with the stored state keeps repeat events from firing again: CHECK then
			// CHECK fires once, while CHECK, another state, CHECK fires twice.
			if (detailedState == LinkState.LINK_CAPTIVE_PORTAL_CHECK && this.captiveHandler.lastNetworkState != detailedState) {
				this.captiveHandler.onCaptiveMessage();
			}
			
			// Stored after the check for every non-null event, so the next event compares against
			// this one.
			this.captiveHandler.lastNetworkState = detailedState;
		}
	}
}
