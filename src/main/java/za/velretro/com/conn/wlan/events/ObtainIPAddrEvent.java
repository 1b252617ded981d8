package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

/**
 * Wi-Fi link event named ObtainIPAddrEvent that only wraps the given network.
 */
public class ObtainIPAddrEvent extends WifiLinkEvent {

    public ObtainIPAddrEvent(WiFiNetwork wifiNetworkInfo) {
        super("ObtainIPAddrEvent", wifiNetworkInfo);
    }

}
