/*
 * Feeds two scan results to the engine and checks the network list event it emits. Both networks
 * must be present, the open Velretro Hotspot sorted ahead of zeta cafe, and the directory's record
 * attached to the hotspot.
 */
package za.velretro.com.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMEvent;

/** Job 5: a scan becomes the network list, sorted, with the directory's record on its networks. */
@RunWith(RobolectricTestRunner.class)
public class NetworkListTest extends ConnectionTestSupport {

    @Test
    public void scanResultsBecomeTheSortedNetworkListWithDirectoryRecords() throws Exception {
        record(OMAvailableNetworksEvent.class);
        // The WPA2 network has the stronger signal, -60 against -70, yet the test expects it
        // second.
        scan(scanResult("zeta cafe", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -60),
                scanResult("Velretro Hotspot", "00:11:22:33:44:02", "[ESS]", -70));

        // Waits on the latest list event until it holds both networks, rather than taking the
        // first list event seen.
        await(() -> lastNetworkList() != null && lastNetworkList().getNetworkList().getNetworkCount() == 2);
        List<?> networks = lastNetworkList().getNetworkList().getAllNetworks();
        WiFiNetwork first = (WiFiNetwork) networks.get(0);
        assertEquals("Velretro Hotspot", first.ssid);
        assertNotNull(first.networkRecord);
        assertEquals("zeta cafe", ((WiFiNetwork) networks.get(1)).ssid);
    }

    /**
     * Walks every recorded event and keeps the last list event, or returns null if none has
     * arrived yet.
     */
    private OMAvailableNetworksEvent lastNetworkList() {
        OMAvailableNetworksEvent last = null;
        for (OMEvent e : events) {
            if (e instanceof OMAvailableNetworksEvent) {
                last = (OMAvailableNetworksEvent) e;
            }
        }
        return last;
    }
}
