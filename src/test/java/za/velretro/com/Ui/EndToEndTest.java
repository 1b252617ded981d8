package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.AmIOnHandler;
import stubserver.GatewayHandler;
import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.ConnectionManager;

/**
 * Issue 13's whole run, as a user meets the app: the real App, the launcher, the start screen,
 * activation of the bundled profile, the dashboard, the networks from a scan, a connection to the
 * profile's hotspot with login at the stand-in gateway, and the hotspot finder.
 */
@RunWith(RobolectricTestRunner.class)
public class EndToEndTest {
    private static final String SSID = "Velretro Hotspot";
    private static final String BSSID = "00:11:22:33:44:02";

    @Test
    public void fromTheLauncherThroughActivationConnectionAndLoginToTheHotspotFinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        GatewayHandler.reset();
        AmIOnHandler.setCaptivePortal(server.baseUrl() + "/gateway/gis/start");

        // Launcher, dashboard, the start screen of the first launch, then the splash that waits
        // while the app activates its bundled profile and opens the dashboard.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainDashboardActivity dashboard = ScreensTestSupport.next(launcher, MainDashboardActivity.class);
        StartActivity start = ScreensTestSupport.next(dashboard, StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ScreensTestSupport.waitFor(start::isFinishing);
        dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        SplashActivity splash = ScreensTestSupport.next(dashboard, SplashActivity.class);
        ScreensTestSupport.waitFor(splash::isFinishing);
        assertTrue(ConnectionManager.getInstance(app).isActivated());
        dashboard = ScreensTestSupport.next(splash, MainDashboardActivity.class);

        // The account the hotspot's gateway knows, as the account screen saves it.
        String[] account = GatewayHandler.TEST_USER.split("@");
        SettingsManager.getInstance(app).setCredentials("", account[0], account[1], true);
        SettingsManager.getInstance(app).setPassword(GatewayHandler.TEST_PASSWORD);

        // The status card opens the networks; the OS reports a scan with the profile's hotspot.
        dashboard.findViewById(R.id.k2connstatus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        NetworksActivity networks = ScreensTestSupport.next(dashboard, NetworksActivity.class);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult hotspot = new ScanResult();
        hotspot.SSID = SSID;
        hotspot.BSSID = BSSID;
        hotspot.capabilities = "[ESS]";
        hotspot.level = -55;
        hotspot.frequency = 2412;
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = (ListView) networks.findViewById(R.id.ssidlist);
        ScreensTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals(SSID, ((TextView) row.findViewById(R.id.network_name)).getText().toString());

        // The user taps it and confirms; the OS brings the link up; the app logs in at the gateway.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        linkUp(app, wifi, shadowOf(wifi).getLastEnabledNetwork().first);
        ScreensTestSupport.waitFor(() -> ConnectionManager.getInstance(app).isWifiConnected());
        // The gateway now lets the client on.
        try (java.io.InputStream page = new java.net.URL(server.baseUrl() + "/gateway/gis/start").openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains(GatewayHandler.ONLINE_TEXT));
        }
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
            page.setInstanceFollowRedirects(false);
            return page.getResponseCode() == 302;
        });
    }

    /** The OS side of the link coming up: association, then the network state broadcasts with an address. */
    private static void linkUp(Context app, WifiManager wifi, int networkId) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setRssi(-55);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401a8c0;
        dhcp.gateway = 0x0101a8c0;
        dhcp.serverAddress = 0x0101a8c0;
        dhcp.dns1 = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        for (NetworkInfo.DetailedState state : new NetworkInfo.DetailedState[] { NetworkInfo.DetailedState.CONNECTING,
                NetworkInfo.DetailedState.OBTAINING_IPADDR, NetworkInfo.DetailedState.CONNECTED }) {
            NetworkInfo network = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                    state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_BSSID, BSSID));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
