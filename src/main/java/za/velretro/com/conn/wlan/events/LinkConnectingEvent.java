package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Wi-Fi link event named LinkConnectingEvent that only wraps the given network.
 */
public class LinkConnectingEvent extends WifiLinkEvent {
    public LinkConnectingEvent(WiFiNetwork wifiNetwork) {
        super("LinkConnectingEvent", wifiNetwork);
    }

}
