/*
 * Turns the timeout message for a WifiConnectionManager into a failure event. If the manager was
 * still obtaining an IP address, it reports an IP failure; otherwise it reports an association
 * failure. Either way it then sets the manager's connecting flag.
 */
package za.velretro.com.conn.wlan;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.wlan.events.LinkAssociationFailedEvent;
import za.velretro.com.conn.wlan.events.LinkIPFailedEvent;
import za.velretro.com.state.LinkState;

final class LinkTimeoutHandler extends Handler {
	final WifiConnectionManager manager;

	LinkTimeoutHandler(WifiConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:	// link timeout
				// The failure type depends on how far the link got. LINK_OBTAINING_IPADDR means
				// association was reached, so only the address step failed; any other state counts
				// as a failure to associate.
				if(manager.linkState == LinkState.LINK_OBTAINING_IPADDR)
				{
					AppLogger.error("OM.WifiManager", "timeout, failed to obtain ip!");
					manager.dispatchLinkEvent(new LinkIPFailedEvent(manager.currentAccessPoint.clone()));
				}
				else {
					AppLogger.error("OM.WifiManager", "timeout, failed to associate!");
					manager.dispatchLinkEvent(new LinkAssociationFailedEvent(manager.currentAccessPoint.clone()));
				}
				// With connecting set, the disconnect branch in NetworkStateListener skips its own
				// LinkIPFailedEvent, so a timeout followed by a disconnect reports the IP failure
				// once.
				manager.connecting = true;
				break;

			default:
				break;
		}
	}

}
