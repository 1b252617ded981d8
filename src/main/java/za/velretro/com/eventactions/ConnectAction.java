/*
 * Starts a Wi-Fi connection by broadcasting a proceed-connect event with user origin. The event
 * targets the network the event-actions manager already holds, or else the first known network
 * whose SSID matches the configured one.
 */
package za.velretro.com.eventactions;

import java.util.Iterator;

import za.velretro.com.Util.App;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMProceedConnectEvent;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.ConnectionOrigin;

final class ConnectAction extends BaseAction {
    public ConnectAction(String n, Scope s, ConfigSource ds, boolean isSync, String ssid) {
        super(n, s, ds, isSync);
        this.ssid = ssid;
    }

    @Override
    public final boolean execute(CompletionListener cl) {
        ConnectionManager cm = ConnectionManager.getInstance(App.getContext());
        WiFiNetwork network = EventActionsManager.getInstance().getWlanManager();

        // The manager's network takes priority, and the configured SSID is consulted only when the
        // manager holds none.
        if (network != null) {
            EventCenter.getInstance().broadcast(new OMProceedConnectEvent(
                    network, ConnectionOrigin.USER_CONN));
        } else {
            // Nothing is broadcast when no SSID is configured, as with actions built from a
            // notification button's empty bundle, or when Wi-Fi is already connected or
            // connecting.
            if (this.ssid != null && !cm.isWifiConnectedOrConnecting()) {
                Iterator iter = NetworkService.getInstance().getNetworkCollection().getAllNetworks().iterator();
                while (iter.hasNext()) {
                    WiFiNetwork net = (WiFiNetwork) iter.next();
                    // The stored SSID is passed through stripSsidQuotes before comparison, but the
                    // configured SSID is compared unchanged. The break means only the first
                    // matching network is used.
                    if (WiFiNetwork.stripSsidQuotes(net.ssid).equals(this.ssid)) {
                        EventCenter.getInstance().broadcast(
                                new OMProceedConnectEvent(
                                        net, ConnectionOrigin.USER_CONN));
                        break;
                    }
                }
            }
        }
        // True is returned whether or not an event was broadcast.
        return true;
    }

    private String ssid = null;
}
