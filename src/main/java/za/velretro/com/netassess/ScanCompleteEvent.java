/*
 * Holds a raw list of scan results queued to NetworkService, which treats it as List<ScanResult>
 * in updateNetworkList unless the radio is marked off; a null or empty list clears all tracked
 * networks.
 */
package za.velretro.com.netassess;

import java.util.List;

import za.velretro.com.Util.ThreadEvent;

@SuppressWarnings("unused")
final class ScanCompleteEvent extends ThreadEvent {
    private final List scannedNetworks;
    final NetworkService service;

    public ScanCompleteEvent(NetworkService service, List scannedNetworks) {
        super(service, "ScanCompleteEvent");
        this.service = service;
        this.scannedNetworks = scannedNetworks;
    }

    public final List getScannedNetworks() {
        return scannedNetworks;
    }
}
