package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Wi-Fi link event named LinkConnectedEvent that only wraps the given network.
 */
public class LinkConnectedEvent extends WifiLinkEvent {
    public LinkConnectedEvent(WiFiNetwork wifiNetwork) {
        super("LinkConnectedEvent", wifiNetwork);
    }

}
