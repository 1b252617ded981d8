/*
 * Event-bus receiver that reacts to available-network updates by choosing at most one Wi-Fi
 * network and handing it to NotificationService.handleAvailableNetwork. Nothing happens while
 * NotificationService is showing a security notification.
 */
package za.velretro.com.Util;

import java.util.Iterator;
import java.util.List;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.WifiEventType;

final class NetworksAvailableSubscriber extends EventReceiver {
	NetworksAvailableSubscriber(NotificationService service) {
		this.service = service;
	}

	public final void onEvent(OMAvailableNetworksEvent event) {
	    if(!NotificationService.securityNotifying)
	    {
		    WifiEventType updateType = event.getUpdateType();
		    // A connection status update clears existing notifications first, and a completed scan
		    // goes straight on. Any other update type ends handling here.
		    switch (updateType ) {
		    case ConnectionStatusUpdate:
		    	this.service.clearNotifications();
		    	break;
		    case ScanCompleted:
		    	break;
		    default:
		    	return;
		    }
		    if(App.isFirstLaunch())
		    	AppLogger.d(NotificationService.TAG, "Not displaying networks available notification because  T&C not accepted yet");
		    else {
		    	// Pick the first network that requires authentication
		    	WiFiNetwork ssid = null;
		    	ConnectionManager conn = ConnectionManager.getInstance(this.service.context);
		    	// A network is chosen only when the manager is activated and Wi-Fi is neither
		    	// connected nor connecting. Otherwise null is passed on, and so it is when no
		    	// listed network requires authentication.
		    	if ((conn.isActivated()) && (!conn.isWifiConnectedOrConnecting())) {
		    		List nets = event.getNetworkList().getAllNetworks();
		    		if (nets != null) {
		    			Iterator localIterator = nets.iterator();
		    			while (localIterator.hasNext()) {
		    				WiFiNetwork net = (WiFiNetwork)localIterator.next();
		    				if (net.requiresAuthentication()) {
		    					ssid = net;
		    					break;
		    				}
		    			}
		    		}
		    	}
		    	NotificationService.handleAvailableNetwork(this.service, ssid);

		    }
	    }
	}

	@Override
	public final void onEvent(OMEvent event) {
		// Every event is cast, so a different OMEvent subtype throws ClassCastException.
		onEvent((OMAvailableNetworksEvent) event);
	}

	private final NotificationService service;
}
