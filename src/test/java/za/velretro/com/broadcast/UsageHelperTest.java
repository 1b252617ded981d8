/*
 * Feeds UsageHelper OS byte totals between connectivity events, then checks per-type usage and the
 * mobile cap notification. After each totals change, updateTrafficStats assigns the growth in tx
 * plus rx to the network type that is then current. The counters are written before today's usage
 * is read back.
 */
package za.velretro.com.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import za.velretro.com.Util.DateUtils;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.state.ConnectionLevel;

/** The usage meter as the dashboards start it: bytes by network type, and the mobile cap warning. */
@RunWith(RobolectricTestRunner.class)
public class UsageHelperTest {

    private static void connectivity(ConnectionLevel level, String type) {
        EventCenter.getInstance().broadcast(new OMConnectivityEvent(level, type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void osTotals(int tx, int rx) {
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowTrafficStats.setTotalRxBytes(rx);
    }

    @Test
    public void countsBytesByNetworkTypeAndWarnsAtTheMobileCap() {
        Context context = RuntimeEnvironment.getApplication();
        // The totals are set before getInstance, so the helper starts from a reading of 6000 bytes
        // that is not counted as usage.
        osTotals(1000, 5000);
        UsageHelper helper = UsageHelper.getInstance(context);

        connectivity(ConnectionLevel.ONLINE, "wifi");
        // WiFi gets (1500+9000) - (1000+5000) = 4500 bytes, the amount asserted below.
        osTotals(1500, 9000);
        helper.updateTrafficStats();

        helper.setMdsCapParams(true, 10000, 1, true);
        connectivity(ConnectionLevel.ONLINE, "mobile");
        // Mobile gets (2500+17000) - (1500+9000) = 9000 bytes under the cap set just above.
        osTotals(2500, 17000);
        helper.updateTrafficStats();
        connectivity(ConnectionLevel.DISCONNECTED, "mobile");
        // The growth to 99000 after the disconnect lands in neither total, as the WiFi and MDS
        // assertions show.
        osTotals(9000, 90000);
        helper.updateTrafficStats();
        helper.writeCounters();

        String today = DateUtils.getCurrentDateString();
        assertEquals(4500, helper.getNetworkUsage(today, today, "WiFi").getTotalBytes());
        assertEquals(9000, helper.getNetworkUsage(today, today, "MDS").getTotalBytes());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, and its text must carry the 80% warning.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertTrue(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString().contains("80%"));
    }
}
