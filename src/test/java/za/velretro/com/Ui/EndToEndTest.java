package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AmIOnHandler;
import stubserver.GatewayHandler;
import stubserver.SqmCollectorHandler;
import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.conn.ConnectionTestSupport;
import za.velretro.com.conn.ConnectionManager;

/**
 * The whole run, as a user meets the app: the real App, the launcher, the start screen,
 * activation of the bundled profile, the dashboard, the networks from a scan, a connection to the
 * profile's hotspot with login at the stand-in gateway and its SQM record, the hotspot finder, and
 * logoff.
 */
@RunWith(RobolectricTestRunner.class)
public class EndToEndTest {
    /**
     * The hotspot the profile names. SSID and BSSID must match between the scan and the link
     * below.
     */
    private static final String SSID = "Velretro Hotspot";
    private static final String BSSID = "00:11:22:33:44:02";

    @Test
    public void fromTheLauncherThroughActivationConnectionAndLoginToTheHotspotFinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        // Reset so that login starts from a client the gateway does not yet know.
        GatewayHandler.reset();
        // The app's online check is answered with the gateway's start page, so it sees a login is
        // needed.
        AmIOnHandler.setCaptivePortal(server.baseUrl() + "/gateway/gis/start");

        // Launcher, dashboard, the start screen of the first launch, then the splash that waits
        // while the app activates its bundled profile and opens the dashboard.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainDashboardActivity dashboard = ScreensTestSupport.next(launcher, MainDashboardActivity.class);
        StartActivity start = ScreensTestSupport.next(dashboard, StartActivity.class);
        // Advances the main looper's clock by 2 s, so the start screen's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ScreensTestSupport.waitFor(start::isFinishing);
        // A fresh dashboard. The first one opened the start screen, and this one opens the splash.
        dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        SplashActivity splash = ScreensTestSupport.next(dashboard, SplashActivity.class);
        ScreensTestSupport.waitFor(splash::isFinishing);
        assertTrue(ConnectionManager.getInstance(app).isActivated());
        dashboard = ScreensTestSupport.next(splash, MainDashboardActivity.class);

        // The account the hotspot's gateway knows, as the account screen saves it.
        ConnectionTestSupport.saveAccount(GatewayHandler.TEST_PASSWORD);

        // The status card opens the networks; the OS reports a scan with the profile's hotspot.
        dashboard.findViewById(R.id.k2connstatus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        NetworksActivity networks = ScreensTestSupport.next(dashboard, NetworksActivity.class);
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        // An open network ([ESS]) at -55 dBm.
        shadowOf(wifi).setScanResults(Collections.singletonList(ConnectionTestSupport.scanResult(SSID, BSSID, "[ESS]", -55)));
        // Tells the networks screen that new results are available.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) networks.findViewById(R.id.ssidlist);
        ScreensTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // A null convertView makes the adapter build a fresh row for position 0.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(SSID, ((TextView) row.findViewById(R.id.network_name)).getText().toString());

        // The user taps it and confirms; the OS brings the link up; the app logs in at the gateway.
        list.performItemClick(row, 0, 0);
        // Lets the confirmation dialog appear before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Brings the link up as the OS would after the user confirms.
        ConnectionTestSupport.linkUp(SSID, BSSID);
        ScreensTestSupport.waitFor(() -> ConnectionManager.getInstance(app).isWifiConnected());
        // The gateway now lets the client on.
        try (java.io.InputStream page = new java.net.URL(server.baseUrl() + "/gateway/gis/start").openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains(GatewayHandler.ONLINE_TEXT));
        }
        // The connection's record reaches the SQM collector.
        ScreensTestSupport.waitFor(() -> SqmCollectorHandler.received().stream()
                .anyMatch(record -> record.contains("<ssid>" + SSID + "</ssid>")));
        // The profile opens the page the gateway returned after login.
        ScreensTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "/gateway/gis/welcome",
                shadowOf(app).getNextStartedActivity().getDataString());

        // Back on the dashboard, the hotspot finder opens the list of hotspots (the profile names
        // the finder's server).
        dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.hotspot_finder_view).performClick();
        ScreensTestSupport.next(dashboard, HotspotListActivity.class);

        // Disconnecting logs off at the gateway first.
        ConnectionManager.getInstance(app).disconnect(za.velretro.com.conn.ConnectionEventType.NONE);
        ScreensTestSupport.waitFor(() -> {
            java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/gateway/gis/start").openConnection();
            // Redirects are not followed, so the 302 itself is seen rather than the page it points
            // to.
            page.setInstanceFollowRedirects(false);
            return page.getResponseCode() == 302;
        });
    }
}
