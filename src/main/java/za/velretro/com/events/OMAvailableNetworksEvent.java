/*
 * Event carrying a NetworkCollection together with a WifiEventType tag; both fields are protected
 * and final, so subclasses can read but not replace them.
 */
package za.velretro.com.events;

import za.velretro.com.netassess.NetworkCollection;

public class OMAvailableNetworksEvent extends OMEvent {

	protected final NetworkCollection networkList;
	protected final WifiEventType updateType;

	public OMAvailableNetworksEvent(NetworkCollection list, WifiEventType type) {
		networkList = list;
		updateType = type;
	}

	public NetworkCollection getNetworkList() {
		return networkList;
	}

	public WifiEventType getUpdateType() {
		return updateType;
	}

}
