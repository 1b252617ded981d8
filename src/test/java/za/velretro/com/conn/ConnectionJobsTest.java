package za.velretro.com.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import za.velretro.com.events.OMConnectionEvent;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AmIOnHandler;
import stubserver.GatewayHandler;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.Util.App;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMAvailableNetworksEvent;
import za.velretro.com.events.OMEvent;

/**
 * The connection jobs, driven through the app's own objects with Robolectric's Wi-Fi and
 * connectivity shadows standing in for the device and the stand-in AmIOn server for the internet.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest extends ConnectionTestSupport {

    /** The static fields that hold the app's singletons, contexts and system services, found once. */
    private static List<Field> singletonFields;

    /**
     * Each test is a fresh start of the app, as on a device: the app's singletons (classes with a
     * static getInstance), the system services and data directories held in statics, and the
     * local broadcast manager under the event bus are dropped, so the next App.onCreate builds
     * them anew. The profile update that activation starts (to the profile server's version 2)
     * ends first, so that none of its work lands in the next start.
     */
    @After
    public void tearDown() throws Exception {
        AmIOnHandler.setCaptivePortal(null);
        await(() -> "2".equals(za.velretro.com.config.ConfigManager.getInstance(context).getProfileVersion()));
        if (singletonFields == null) {
            List<Class<?>> classes = new ArrayList<>();
            java.nio.file.Path root = java.nio.file.Paths.get(App.class.getClassLoader()
                    .getResource("za/velretro/com/Util/App.class").toURI()).resolve("../../../../..").normalize();
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(root.resolve("za"))) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (name.endsWith(".class")) {
                        classes.add(Class.forName(name.replace('/', '.').replace(".class", ""), false, App.class.getClassLoader()));
                    }
                }
            }
            List<Class<?>> singletons = new ArrayList<>();
            for (Class<?> type : classes) {
                for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
                    if (Modifier.isStatic(method.getModifiers()) && method.getName().equals("getInstance")) {
                        singletons.add(type);
                    }
                }
            }
            singletonFields = new ArrayList<>();
            singletonFields.add(android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance"));
            for (Class<?> type : classes) {
                for (Field field : type.getDeclaredFields()) {
                    String fieldType = field.getType().getName();
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && (singletons.contains(field.getType()) && singletons.contains(type)
                                    || singletons.contains(field.getType()) && type.getSimpleName().equals("ServiceLocator")
                                    || fieldType.startsWith("android.") && fieldType.endsWith("Manager")
                                    || fieldType.equals("java.io.File"))) {
                        field.setAccessible(true);
                        singletonFields.add(field);
                    }
                }
            }
        }
        for (Field field : singletonFields) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private final List<Object> dispatched = new ArrayList<>();

    /** Records what the app dispatches of this class on its dispatcher (dispatch.EventManager). */
    private void recordDispatched(Class<? extends za.velretro.com.dispatch.Event> type) {
        za.velretro.com.dispatch.EventManager.getInstance().attachListener(
                new za.velretro.com.dispatch.EventListener<za.velretro.com.dispatch.Event>(type) {
                    @Override
                    public void onEvent(za.velretro.com.dispatch.Event event) {
                        dispatched.add(event);
                    }
                });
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

    private boolean reported(ConnectionState state) {
        for (OMEvent e : events) {
            if (e instanceof OMConnectionEvent && ((OMConnectionEvent) e).getStatus() == state) {
                return true;
            }
        }
        return false;
    }

    private WiFiNetwork scanned(String ssid, String bssid, String capabilities) throws Exception {
        record(OMAvailableNetworksEvent.class);
        record(OMConnectionEvent.class);
        scan(scanResult(ssid, bssid, capabilities, -60));
        await(() -> NetworkService.getInstance().getNetworkCollection().getNetwork(ssid) != null);
        return NetworkService.getInstance().getNetworkCollection().getNetwork(ssid);
    }

    /** The user picks an open network from a scan; the OS brings its link up. */
    private ConnectionManager connect(String ssid, String bssid) throws Exception {
        WiFiNetwork network = scanned(ssid, bssid, "[ESS]");
        ConnectionManager manager = ConnectionManager.getInstance(context);
        manager.initiateConnection(ConnectionOrigin.USER_CONN, network);
        ShadowLooper.idleMainLooper();
        linkUp(ssid, bssid);
        return manager;
    }

    @Test
    public void userConnectionComesOnlineWhenTheInternetCheckPasses() throws Exception {
        recordDispatched(za.velretro.com.dispatch.ConnectedEvent.class);
        ConnectionManager manager = connect("Corner Cafe", "00:11:22:33:44:05");

        await(() -> reported(ConnectionState.CONNECTED));
        assertTrue(manager.isWifiConnected());
        await(() -> !dispatched.isEmpty());
    }

    @Test
    public void userConnectionBehindACaptivePortalEndsInTheWalledGarden() throws Exception {
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/login");
        ConnectionManager manager = connect("Corner Cafe", "00:11:22:33:44:05");

        await(() -> reported(ConnectionState.CONNECTED_WALLED));
        assertTrue(!reported(ConnectionState.CONNECTED));
    }

    @Test
    public void linkThatNeverComesUpEndsInTheFailedState() throws Exception {
        recordDispatched(za.velretro.com.dispatch.DisconnectedEvent.class);
        WiFiNetwork cafe = scanned("Corner Cafe", "00:11:22:33:44:05", "[ESS]");
        ConnectionManager manager = ConnectionManager.getInstance(context);

        manager.initiateConnection(ConnectionOrigin.USER_CONN, cafe);
        ShadowLooper.idleMainLooper();
        await(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);

        await(() -> reported(ConnectionState.ASSOCIATION_FAILED) || reported(ConnectionState.CONNECTION_FAILED));
        await(() -> reported(ConnectionState.DISCONNECTED));
        await(() -> !manager.isWifiConnectedOrConnecting());
        await(() -> !dispatched.isEmpty());
    }

    @Test
    public void disconnectTakesTheOnlineNetworkDown() throws Exception {
        ConnectionManager manager = connect("Corner Cafe", "00:11:22:33:44:05");
        await(() -> reported(ConnectionState.CONNECTED));
        events.clear();

        manager.disconnect(ConnectionEventType.NONE);
        ShadowLooper.idleMainLooper();
        networkState(NetworkInfo.DetailedState.DISCONNECTED, "00:11:22:33:44:05");

        await(() -> reported(ConnectionState.DISCONNECTED));
        assertTrue(manager.isWifiDisconnected());
        // The bundled profile's OnDisconnected action.
        await(() -> ShadowToast.showedToast("Disconnected from Wi-Fi."));
    }

    @Test
    public void wrongPasswordAtTheGatewayRunsTheConnectionFailureAction() throws Exception {
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/gis/start");
        String[] account = GatewayHandler.TEST_USER.split("@");
        SettingsManager.getInstance(context).setCredentials("", account[0], account[1], true);
        SettingsManager.getInstance(context).setPassword("not-the-password");
        connect("Velretro Hotspot", "00:11:22:33:44:02");

        await(() -> reported(ConnectionState.LOGIN_FAILED));
        // The bundled profile's OnConnectionFailure action.
        await(() -> ShadowToast.showedToast("Could not connect to this network."));
    }

    @Test
    public void fhisNetworkComesOnlineOnceItsTermsFormIsPosted() throws Exception {
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/fhis/start");
        connect("Velretro Cafe", "00:11:22:33:44:06");

        await(() -> reported(ConnectionState.CONNECTED));
    }

    @Test
    public void fhisNetworkStillBehindThePortalAfterTheFormFailsWith22005() throws Exception {
        // This portal also wants an e-mail address, which the form login leaves empty.
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/fhis-email/start");
        connect("Velretro Cafe", "00:11:22:33:44:06");

        // The check is retried 3 s apart before the login gives up.
        for (int i = 0; i < 600 && !reported(ConnectionState.LOGIN_FAILED); i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue(reported(ConnectionState.LOGIN_FAILED));
        assertTrue(!reported(ConnectionState.CONNECTED));
        // The FHIS record kept for the collector holds the code.
        await(() -> fhisRecords().contains("<extAttr3>22005</extAttr3>"));
    }

    private String fhisRecords() {
        StringBuilder text = new StringBuilder();
        for (java.io.File file : context.getDir("SQM", 0).listFiles((dir, name) -> name.endsWith("-sqm_fhis.xml"))) {
            try {
                text.append(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return text.toString();
    }

    /** The OS connectivity broadcast, with the mobile link up or (no active network) down. */
    private void mobileData(boolean up) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mobileDataLinkIsTrackedAsItComesAndGoes() throws Exception {
        record(OMConnectionEvent.class);
        ConnectionManager manager = ConnectionManager.getInstance(context);
        mobileData(true);
        await(manager::isMdsConnected);

        mobileData(false);
        await(() -> !manager.isMdsConnected() && reported(ConnectionState.DISCONNECTED));

        mobileData(true);
        await(manager::isMdsConnected);
    }

    @Test
    public void screenAndWifiStateBroadcastsBecomeTheAppsEvents() throws Exception {
        record(za.velretro.com.events.OMScreenEvent.class);
        record(za.velretro.com.events.wifi.OMWiFiStateChangeEvent.class);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));

        await(() -> events.stream().anyMatch(e -> e instanceof za.velretro.com.events.OMScreenEvent
                && !((za.velretro.com.events.OMScreenEvent) e).isScreenOn()));
        await(() -> events.stream().anyMatch(e -> e instanceof za.velretro.com.events.wifi.OMWiFiStateChangeEvent));
    }

    @Test
    public void localeBroadcastPutsTheAppInTheDeviceLocale() throws Exception {
        Locale.setDefault(Locale.FRANCE);
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));

        await(() -> Locale.FRANCE.equals(context.getResources().getConfiguration().getLocales().get(0)));
    }
}
