package za.velretro.com.conn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.BindException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.GatewayHandler;
import stubserver.StubServer;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/**
 * What the connection tests share: the started app and stand-in server, recorded events, scans, links, waits.
 * Each test class holds one test: the app keeps its engine in singletons and threads for the whole
 * process, and surefire gives each class a JVM of its own, so each test is a fresh start of the app.
 */
public abstract class ConnectionTestSupport {

    protected Application context;
    WifiManager wifi;
    protected final List<OMEvent> events = new ArrayList<>();
    /**
     * Kept apart from events because these come from dispatch.EventManager, not from EventCenter.
     */
    final List<Object> dispatched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Every test class starts the server on 8080, and the URLs in the tests hard-code that
        // port.
        try {
            StubServer.main(new String[] { "8080" });
        } catch (BindException alreadyRunning) {
            // started by an earlier test of this run
        }
        // The bundled provisioning loads before any test code runs; the idle then lets work it
        // posted to the main looper finish.
        ProvisionManager.getInstance(context).loadFromBundle();
        ShadowLooper.idleMainLooper();
    }

    protected void record(Class<? extends OMEvent> type) {
        EventCenter.getInstance().subscribe(type, new EventReceiver() {
            @Override
            public void onEvent(OMEvent event) {
                events.add(event);
            }
        });
    }

    /**
     * Matches any state reported since the list was last cleared, not only the latest one.
     */
    protected boolean reported(ConnectionState state) {
        for (OMEvent e : events) {
            if (e instanceof OMConnectionEvent && ((OMConnectionEvent) e).getStatus() == state) {
                return true;
            }
        }
        return false;
    }

    /** Records what the app dispatches of this class on its dispatcher (dispatch.EventManager). */
    void recordDispatched(Class<? extends za.velretro.com.dispatch.Event> type) {
        za.velretro.com.dispatch.EventManager.getInstance().attachListener(
                new za.velretro.com.dispatch.EventListener<za.velretro.com.dispatch.Event>(type) {
                    @Override
                    public void onEvent(za.velretro.com.dispatch.Event event) {
                        dispatched.add(event);
                    }
                });
    }

    /** Scans one network and waits until the app's network collection holds it. */
    protected WiFiNetwork scanned(String ssid, String bssid, String capabilities) throws Exception {
        // Recording starts before the scan, so events the scan triggers are not missed.
        record(OMAvailableNetworksEvent.class);
        record(OMConnectionEvent.class);
        scan(scanResult(ssid, bssid, capabilities, -60));
        // Waits instead of reading at once, because the collection may be filled after scan()
        // returns.
        await(() -> NetworkService.getInstance().getNetworkCollection().getNetwork(ssid) != null);
        return NetworkService.getInstance().getNetworkCollection().getNetwork(ssid);
    }

    /** The user picks an open network from a scan; the OS brings its link up. */
    protected ConnectionManager connect(String ssid, String bssid) throws Exception {
        WiFiNetwork network = scanned(ssid, bssid, "[ESS]");
        ConnectionManager manager = ConnectionManager.getInstance(context);
        // The idle lets the connection request reach the Wi-Fi manager. linkUp then waits for the
        // network the app enabled.
        manager.initiateConnection(ConnectionOrigin.USER_CONN, network);
        ShadowLooper.idleMainLooper();
        linkUp(ssid, bssid);
        return manager;
    }

    /** The account the stand-in gateway knows, as the account screen saves it, with this password. */
    public static void saveAccount(String password) {
        String[] account = GatewayHandler.TEST_USER.split("@");
        SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        // TEST_USER is split at "@" into user and domain, so "user@domain" is saved as "user" and
        // "domain".
        settings.setCredentials("", account[0], account[1], true);
        settings.setPassword(password);
    }

    /** The user disconnects; the OS then takes the link down. */
    protected static void disconnect(ConnectionManager manager, String bssid) {
        manager.disconnect(ConnectionEventType.NONE);
        ShadowLooper.idleMainLooper();
        // The OS link-down broadcast follows the app's own disconnect, in that order.
        networkState(NetworkInfo.DetailedState.DISCONNECTED, bssid);
    }

    /** Runs the main looper until the condition holds, up to 30 s (background work posts back to it). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms give about 30 s. The final idle and check let a condition that
        // became true in the last round pass, and one that never held fail.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    public static ScanResult scanResult(String ssid, String bssid, String capabilities, int level) {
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
        // Results are put in the manager before the broadcast, so a receiver reading them on the
        // broadcast finds them.
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /** The OS side of a link coming up: association, then the network state broadcasts with an address. */
    public static void linkUp(String ssid, String bssid) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Blocks until the app has enabled a network. The connection info below must carry that
        // network's id.
        await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        int networkId = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // The address the app sees on the link once it is up.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setRssi(-60);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x1401a8c0;
        dhcp.gateway = 0x0101a8c0;
        dhcp.serverAddress = 0x0101a8c0;
        dhcp.dns1 = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // States go out in the order a device reports them: connecting, then obtaining an address,
        // then connected.
        networkState(NetworkInfo.DetailedState.CONNECTING, bssid);
        networkState(NetworkInfo.DetailedState.OBTAINING_IPADDR, bssid);
        networkState(NetworkInfo.DetailedState.CONNECTED, bssid);
    }

    protected static void networkState(NetworkInfo.DetailedState state, String bssid) {
        // CONNECTED and DISCONNECTED map to the coarse state of the same name; every other
        // detailed state counts as CONNECTING.
        NetworkInfo.State coarse = state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
                : state == NetworkInfo.DetailedState.DISCONNECTED ? NetworkInfo.State.DISCONNECTED
                : NetworkInfo.State.CONNECTING;
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, coarse);
        // The network info and BSSID go in the same extras the OS broadcast uses.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, bssid));
        ShadowLooper.idleMainLooper();
    }
}
