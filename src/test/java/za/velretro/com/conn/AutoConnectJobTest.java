package za.velretro.com.conn;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import za.velretro.com.config.SettingsManager;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.ScanEvent;
import za.velretro.com.events.OMPreConnectEvent;
import za.velretro.com.state.ConnectionOrigin;

/** Auto-connect (AutoConnectManager) picks the best candidate from a scan; in a JVM of its own, the dwell is on the wall clock. */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectJobTest extends ConnectionTestSupport {

    @Test
    public void autoConnectPicksTheDirectoryNetworkAfterItsDwellTime() throws Exception {
        record(OMPreConnectEvent.class);
        // The user saves an account (as the account screen does), so networks that log in qualify.
        SettingsManager.getInstance(context).setCredentials("", "alice", "velretro.com", true);
        SettingsManager.getInstance(context).setPassword("secret");
        EventManager.getInstance().dispatchEvent(new ScanEvent(), 4);
        ShadowLooper.idleMainLooper();
        ScanResult cafe = scanResult("Corner Cafe", "00:11:22:33:44:05", "[ESS]", -50);
        ScanResult hotspot = scanResult("Velretro Hotspot", "00:11:22:33:44:02", "[ESS]", -65);
        scan(cafe, hotspot);
        AutoConnectManager autoConnect = ConnectionManager.getInstance(context).getAutoConnectManager();
        // Waits until the hotspot is in the auto-connect history, which shows the first scan pass
        // ran before the dwell starts.
        await(() -> {
            synchronized (autoConnect) { // the scan pass fills the history under this lock on a thread of its own
                return autoConnect.toString().contains("Velretro Hotspot");
            }
        });
        Thread.sleep(10_500); // the dwell (R.integer.min_ac_dwell, 10 s) is timed on the wall clock
        // A second scan after the dwell is what lets the hotspot qualify.
        scan(cafe, hotspot);

        await(() -> events.stream().anyMatch(e -> e instanceof OMPreConnectEvent));
        OMPreConnectEvent preConnect = (OMPreConnectEvent) events.stream()
                .filter(e -> e instanceof OMPreConnectEvent).findFirst().get();
        // The directory hotspot must win over the cafe, even though the cafe's signal is stronger
        // (-50 against -65).
        assertEquals("Velretro Hotspot", preConnect.getWifiNetwork().ssid);
        // The connection must be marked as an automatic one, not a user one.
        assertEquals(ConnectionOrigin.AUTO_CONN, preConnect.getConnectionMode());
    }
}
