/*
 * Carries a new RSSI value to NetworkService's thread, which writes it as the active network's
 * signal when one exists and otherwise drops it.
 */
package za.velretro.com.netassess;

import za.velretro.com.Util.ThreadEvent;

@SuppressWarnings("unused")
final class RssiChangeEvent extends ThreadEvent {
    private final int rssi;
    final NetworkService service;

    public RssiChangeEvent(NetworkService service, int newrssi) {
        super(service, "WiFiRssiChangeEvent");
        this.service = service;
        this.rssi = newrssi;
    }

    public final int getRssi() {
        return rssi;
    }
}
