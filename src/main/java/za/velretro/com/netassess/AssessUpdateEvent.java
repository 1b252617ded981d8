/*
 * Carries a Wi-Fi network onto NetworkService's own event thread after an assessment update;
 * NetworkService.onEvent then rebroadcasts the network list only when the collection is non-empty.
 */
package za.velretro.com.netassess;

import za.velretro.com.Util.ThreadEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;

@SuppressWarnings("unused")
final class AssessUpdateEvent extends ThreadEvent {
    private final WiFiNetwork network;
    final NetworkService service;

    /**
     * Creates a new instance for a WIFI network
     */
    public AssessUpdateEvent(NetworkService service, WiFiNetwork wn) {
        super(service, "AssessUpdateEvent");
        this.service = service;
        this.network = wn;
    }

    public final WiFiNetwork getNetwork() {
        return network;
    }
}
