package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Wi-Fi link event named LinkInitiatedEvent that only wraps the given network.
 */
public class LinkInitiatedEvent extends WifiLinkEvent {
    public LinkInitiatedEvent(WiFiNetwork wifiNetwork) {
        super("LinkInitiatedEvent", wifiNetwork);
    }

}
