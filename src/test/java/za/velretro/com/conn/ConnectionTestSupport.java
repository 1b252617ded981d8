package za.velretro.com.conn;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;

/** What the connection tests share: the started app and stand-in server, recorded events, scans, waits. */
abstract class ConnectionTestSupport {

    Application context;
    WifiManager wifi;
    final List<OMEvent> events = new ArrayList<>();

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

    void record(Class<? extends OMEvent> type) {
        EventCenter.getInstance().subscribe(type, new EventReceiver() {
            @Override
            public void onEvent(OMEvent event) {
                events.add(event);
            }
        });
    }

    /** Runs the main looper until the condition holds, up to 30 s (background work posts back to it). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    /** Publishes scan results as the OS does: the list in the Wi-Fi manager, then the broadcast. */
    void scan(ScanResult... results) {
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
