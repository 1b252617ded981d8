package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Wi-Fi link event named LinkDisconnectedEvent. LinkDisconnectingState posts it when its timeout
 * fires.
 */
public class LinkDisconnectedEvent extends WifiLinkEvent {
    public LinkDisconnectedEvent(WiFiNetwork wifiNetwork) {
        super("LinkDisconnectedEvent", wifiNetwork);
    }

}
