/*
 * Checks that a HotspotLocationFinder, once constructed, answers an OMLocationEvent on the
 * EventCenter bus by searching the offline hotspot database. It then broadcasts an
 * OMHotspotGeocodeStatus carrying the matching SSIDs. Before any fix is broadcast, the test
 * enables the network provider, installs the database from the server's zip, and subscribes a
 * receiver that collects statuses.
 */
package za.velretro.com.Hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMHotspotGeocodeStatus;
import za.velretro.com.events.OMLocationEvent;

/** Job 3: a fix near offline hotspots broadcasts their SSIDs. */
@RunWith(RobolectricTestRunner.class)
public class HotspotLocationFinderTest {
    /**
     * Filled by the bus receiver; the wait ends at its first entry.
     */
    private final List<OMHotspotGeocodeStatus> statuses = new ArrayList<OMHotspotGeocodeStatus>();

    @Test
    public void aFixNearOfflineHotspotsBroadcastsTheirSsids() throws Exception {
        Context app = HotspotTestSupport.start();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Runs after start(), which sets the context HotspotDbWrapper uses, and before the fix is
        // broadcast.
        HotspotTestSupport.installOfflineDatabase(app);
        EventCenter.getInstance().subscribe(OMHotspotGeocodeStatus.class, new EventReceiver<OMHotspotGeocodeStatus>() {
            @Override
            public void onEvent(OMHotspotGeocodeStatus status) {
                statuses.add(status);
            }
        });

        // The instance is not kept; the test relies on the constructor alone to hook the finder to
        // location events.
        new HotspotLocationFinder();
        EventCenter.getInstance().broadcast(new OMLocationEvent("-33.9249", "18.4241", "network", System.currentTimeMillis()));
        HotspotTestSupport.waitFor(() -> !statuses.isEmpty());

        // Only the first status is checked, and its geocode status must be 1.
        assertEquals(1, statuses.get(0).getGeocodeStatus());
        // The profile's directory networks among them, not the one it does not name.
        List ssids = statuses.get(0).getSSIDList();
        assertEquals(2, ssids.size());
        assertTrue(ssids.contains("Velretro Hotspot") && ssids.contains("Velretro Secure"));
    }
}
