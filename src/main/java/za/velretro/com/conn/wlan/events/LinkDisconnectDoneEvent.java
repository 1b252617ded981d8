package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Wi-Fi link event named LinkDisconnectDoneEvent. LinkDisconnectedState posts it on entry, with
 * its payload's network.
 */
public class LinkDisconnectDoneEvent extends WifiLinkEvent {
    public LinkDisconnectDoneEvent(WiFiNetwork wifiNetwork) {
        super("LinkDisconnectDoneEvent", wifiNetwork);
    }

}
