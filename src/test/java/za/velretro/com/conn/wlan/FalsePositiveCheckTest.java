package za.velretro.com.conn.wlan;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.blacklist.BlacklistDatabase;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.ConnectionTestSupport;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMFalsePositiveEvent;
import za.velretro.com.events.OMLocationEvent;
import za.velretro.com.state.ConnectionLevel;

/** False-positive networks of the blacklist database are checked against the hotspot search. */
@RunWith(RobolectricTestRunner.class)
public class FalsePositiveCheckTest extends ConnectionTestSupport {

    /**
     * Two false positives, one seen in Cape Town (where the hotspot server lists Velretro Hotspot)
     * and one in Pretoria (where it lists nothing), are checked together when the app is back
     * online, each against the search around its own place: only the Pretoria row gets 30 days.
     */
    @Test
    public void backOnlineEachFalsePositiveIsCheckedAgainstTheSearchAroundItsOwnPlace() throws Exception {
        ProvisionManager provision = ProvisionManager.getInstance(context);
        // activating the bundle starts an update (version 1 -> 2 on the server)
        await(() -> "2".equals(ConfigManager.getInstance(context).getProfileVersion())
                && provision.getLastProvisionStatus() == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL);

        falsePositiveAt("-33.9249", "18.4241", "Velretro Hotspot", "02:00:00:00:10:01");
        falsePositiveAt("-25.7479", "28.2293", "Velretro Secure", "02:00:00:00:10:02");
        assertEquals("5", keepDays("Velretro Hotspot"));
        assertEquals("5", keepDays("Velretro Secure"));

        EventCenter.getInstance().broadcast(new OMConnectivityEvent(ConnectionLevel.ONLINE, "wifi"));
        // A row found by its search is left as it is, so wait until both searches are answered.
        await(() -> "30".equals(keepDays("Velretro Secure")) && !requestsInFlight());

        assertEquals("5", keepDays("Velretro Hotspot"));
    }

    /** A location fix, then a login there that finds the network not GIS capable (LoggingInState's event). */
    private static void falsePositiveAt(String latitude, String longitude, String ssid, String bssid) {
        EventCenter.getInstance().broadcast(new OMLocationEvent(latitude, longitude, "network", System.currentTimeMillis()));
        EventCenter.getInstance().broadcast(new OMFalsePositiveEvent(ssid, bssid));
        ShadowLooper.idleMainLooper();
    }

    /** The days that the false-positive row of this SSID is kept. */
    private static String keepDays(String ssid) {
        try (Cursor rows = BlacklistDatabase.getInstance(RuntimeEnvironment.getApplication()).getAll()) {
            while (rows.moveToNext()) {
                if (ssid.equals(rows.getString(1))) {
                    return rows.getString(4);
                }
            }
        }
        return null;
    }

    /** Whether a request of the app still waits for its reply (the app's HTTP client sends each on its own thread). */
    private static boolean requestsInFlight() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> "HttpClient".equals(thread.getName()));
    }
}
