/*
 * Wi-Fi link event that carries the given network under the name LinkAssociationFailedEvent and
 * adds no behaviour.
 */
package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;

public class LinkAssociationFailedEvent extends WifiLinkEvent {
    public LinkAssociationFailedEvent(WiFiNetwork wifiNetwork) {
        super("LinkAssociationFailedEvent", wifiNetwork);
    }

}
