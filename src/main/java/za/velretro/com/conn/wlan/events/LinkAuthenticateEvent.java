package za.velretro.com.conn.wlan.events;

/**
 * Only this package and subclasses can build it, and it passes a null name and a null network.
 */
public class LinkAuthenticateEvent extends WifiLinkEvent {
    protected LinkAuthenticateEvent() {
        super(null, null);
    }

}
