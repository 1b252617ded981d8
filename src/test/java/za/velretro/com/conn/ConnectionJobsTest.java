package za.velretro.com.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMEvent;

/**
 * The connection jobs, driven through the app's own objects with Robolectric's Wi-Fi and
 * connectivity shadows standing in for the device and the stand-in AmIOn server for the internet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectionJobsTest.NamedWifiLock.class)
public class ConnectionJobsTest {
    /** Robolectric builds Wi-Fi locks without the binder their toString reads; a device has one. */
    @Implements(WifiManager.WifiLock.class)
    public static class NamedWifiLock extends ShadowWifiManager.ShadowWifiLock {
        @Implementation
        @Override
        public String toString() {
            return "WifiLock";
        }
    }

    private Application context;
    private WifiManager wifi;
    private final List<OMEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            StubServer.main(new String[] { "8080" });
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this run
        }
        ProvisionManager.getInstance(context).loadFromBundle();
        ShadowLooper.idleMainLooper();
    }

    private void record(Class<? extends OMEvent> type) {
        EventCenter.getInstance().subscribe(type, new EventReceiver() {
            @Override
            public void onEvent(OMEvent event) {
                events.add(event);
            }
        });
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    /** Publishes scan results as the OS does: the list in the Wi-Fi manager, then the broadcast. */
    private void scan(ScanResult... results) {
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private OMAvailableNetworksEvent lastNetworkList() {
        OMAvailableNetworksEvent last = null;
        for (OMEvent e : events) {
            if (e instanceof OMAvailableNetworksEvent) {
                last = (OMAvailableNetworksEvent) e;
            }
        }
        return last;
    }

    @Test
    public void scanResultsBecomeTheSortedNetworkListWithDirectoryRecords() throws Exception {
        record(OMAvailableNetworksEvent.class);
        scan(scanResult("zeta cafe", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -60),
                scanResult("Velretro Hotspot", "00:11:22:33:44:02", "[ESS]", -70));

        await(() -> lastNetworkList() != null && lastNetworkList().getNetworkList().getNetworkCount() == 2);
        List<?> networks = lastNetworkList().getNetworkList().getAllNetworks();
        WiFiNetwork first = (WiFiNetwork) networks.get(0);
        assertEquals("Velretro Hotspot", first.ssid);
        assertNotNull(first.networkRecord);
        assertEquals("zeta cafe", ((WiFiNetwork) networks.get(1)).ssid);
    }
}
