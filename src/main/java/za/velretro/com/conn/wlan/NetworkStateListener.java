/*
 * Maps each Wi-Fi network state change onto the WifiConnectionManager. For each event it refreshes
 * connection info, except for states that end the link. It then dispatches the matching link event
 * built from a clone of currentAccessPoint and adjusts the manager's associated flag and timeout.
 * The new state is written to manager.linkState only at the very end. Until then, every comparison
 * against linkState in the switch sees the previous state.
 */
package za.velretro.com.conn.wlan;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.events.LinkAuthenticatingEvent;
import za.velretro.com.conn.wlan.events.LinkConnectedEvent;
import za.velretro.com.conn.wlan.events.LinkConnectingEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectedEvent;
import za.velretro.com.conn.wlan.events.LinkDisconnectingEvent;
import za.velretro.com.conn.wlan.events.LinkIPFailedEvent;
import za.velretro.com.conn.wlan.events.ObtainIPAddrEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.wifi.OMWiFiNetworkChangedEvent;
import za.velretro.com.state.LinkState;

final class NetworkStateListener extends EventReceiver {

	final WifiConnectionManager manager;

	NetworkStateListener(WifiConnectionManager manager) {
		this.manager = manager;
	}

	/**
	 * The bus calls the generic overload, and the cast assumes only OMWiFiNetworkChangedEvent
	 * reaches this receiver; any other event type throws ClassCastException.
	 */
	@Override
	public final void onEvent(OMEvent event) {
		onEvent((OMWiFiNetworkChangedEvent) event);
	}

	public final void onEvent(OMWiFiNetworkChangedEvent networkChangedEvent) {
		if(networkChangedEvent != null)
		{
			LinkState detailedState = networkChangedEvent.getDetailedState();
			String bssid = networkChangedEvent.getBssid();
			WifiConnectionManager targetManager = manager;
			AppLogger.info("OM.WifiManager", "onNetworkStateChanged", " BSSID: ", bssid, " detailed state: ", detailedState);
			boolean ignoreRefresh = false;
			// Only the three link-ending states skip refreshConnectionInfo; every other state,
			// including UNKNOWN, refreshes before any event is dispatched.
			switch (detailedState) {
				case LINK_DISCONNECTING:
				case LINK_DISCONNECTED:
				case LINK_FAILED:
					ignoreRefresh = true;
					break;
				default:
					ignoreRefresh = false;
					break;
			}

			if (!ignoreRefresh) {
				targetManager.refreshConnectionInfo();
			}
			switch (detailedState) {
				case LINK_DISCONNECTING:
					targetManager.dispatchLinkEvent(new LinkDisconnectingEvent(targetManager.currentAccessPoint.clone()));
					break;
				case LINK_DISCONNECTED:
				case LINK_FAILED:
					// Both a clean disconnect and a failure drop association and call
					// cancelTimeout before anything is reported.
					targetManager.associated = false;
					targetManager.cancelTimeout();
					// An IP failure is reported only when the previous state was obtaining an
					// address and LinkTimeoutHandler has not already set connecting after
					// reporting it.
					if(targetManager.linkState == LinkState.LINK_OBTAINING_IPADDR &&
						  !targetManager.connecting)
					{
						AppLogger.error("OM.WifiManager", "failed to obtain ip!");
						targetManager.dispatchLinkEvent(new LinkIPFailedEvent(targetManager.currentAccessPoint.clone()));
					}

					// A disconnect is reported only if an SSID was recorded and the event carries
					// a non-empty BSSID. The event's clone is taken before clear() empties
					// currentAccessPoint.
					if(!StringUtils.isNullOrEmpty(targetManager.currentAccessPoint.ssid) &&
							bssid != null && bssid.length() > 0)
					{
						AppLogger.info("OM.WifiManager", "disconnected from", targetManager.currentAccessPoint.ssid,
								targetManager.currentAccessPoint.bssid);

						targetManager.dispatchLinkEvent(new LinkDisconnectedEvent(targetManager.currentAccessPoint.clone()));
						targetManager.currentAccessPoint.clear();
					}
					targetManager.linkState = LinkState.LINK_IDLE;
					break;

				case LINK_CONNECTING:
					targetManager.dispatchLinkEvent(new LinkConnectingEvent(targetManager.currentAccessPoint.clone()));
					break;

				case LINK_CONNECTED:
					// Compares against the previous linkState, so a repeated CONNECTED only logs
					// and does not re-dispatch or touch the timeout.
					if(targetManager.linkState == LinkState.LINK_CONNECTED)
					{
						AppLogger.info("OM.WifiManager", "ignoring duplicate CONNECTED state");
					}
					else
					{	// The new state is CONNECTED
						targetManager.associated = true;
						targetManager.cancelTimeout();
						targetManager.dispatchLinkEvent(new LinkConnectedEvent(targetManager.currentAccessPoint.clone()));
					}
					break;

				case LINK_OBTAINING_IPADDR:
					AppLogger.info("OM.WifiManager", "obtaining ip address");
					targetManager.dispatchLinkEvent(new ObtainIPAddrEvent(targetManager.currentAccessPoint.clone()));
					break;
				case LINK_AUTHENTICATING:
					targetManager.dispatchLinkEvent(new LinkAuthenticatingEvent(targetManager.currentAccessPoint.clone()));
					break;
				case LINK_SCANNING:
				case VERIFYING_POOR_LINK:
				case UNKNOWN:
					// While an address is being obtained, these states return before linkState is
					// written. For example, OBTAINING_IPADDR then SCANNING leaves linkState at
					// OBTAINING_IPADDR, so a later DISCONNECTED still reports the IP failure.
					if(targetManager.linkState == LinkState.LINK_OBTAINING_IPADDR) {
						return;
					}
					break;
				default:
					break;
			}
			// Written last so that every branch above compared against the old state.
			targetManager.linkState = detailedState;
		}
	}
}
