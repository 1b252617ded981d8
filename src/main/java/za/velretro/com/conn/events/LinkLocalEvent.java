/*
 * Passes a null event name and sets no payload; its constructor is protected.
 */
package za.velretro.com.conn.events;

public class LinkLocalEvent extends ConnectivityEvent {
    protected LinkLocalEvent() {
        super(null);
    }
}
