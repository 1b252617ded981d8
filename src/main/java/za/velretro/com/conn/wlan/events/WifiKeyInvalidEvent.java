package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Wi-Fi link event named WifiKeyInvalidEvent that only wraps the given network.
 */
public class WifiKeyInvalidEvent extends WifiLinkEvent {
    public WifiKeyInvalidEvent(WiFiNetwork wifiNetwork) {
        super("WifiKeyInvalidEvent", wifiNetwork);
    }

}
