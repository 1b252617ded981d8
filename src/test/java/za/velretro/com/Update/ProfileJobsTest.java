/*
 * Runs the profile jobs against a local stub server started before each test: provisioning,
 * update, activation, deactivation, authorization and connection history. The app's managers are
 * singletons, so after each test the static non-final reference fields of a fixed list of classes
 * are set to null, and the next test's application rebuilds them. The values found before the
 * first test are saved and put back after the last, for test classes that run later. Most tests
 * first broadcast an online connectivity event. Many then activate the bundled profile and use
 * await until the profile version and the update state machine settle.
 */
package za.velretro.com.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import za.velretro.com.Service.ClientProvisioning;
import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.state.ConnectionLevel;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;

/**
 * The profile jobs, driven from where the app enters them, against the profile-server stand-in
 * (serverconfig points the app at it on port 8080).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Reassigned in each setUp, since Robolectric gives every test its own application.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StubServer.start();
    }

    /** The singletons that the test classes before this one left, given back when it ends. */
    private static final Map<Field, Object> left = new HashMap<>();

    /**
     * Saves the current values of the listed static fields into the map and clears them, so this
     * class's first test also starts from empty singletons.
     */
    @BeforeClass
    public static void keepWhatOthersLeft() throws Exception {
        forgetSingletons(left);
    }

    @AfterClass
    public static void giveBackWhatOthersLeft() throws Exception {
        // Puts each saved value back into its static field. The fields were made accessible when
        // they were saved, so set works without further setup.
        for (Map.Entry<Field, Object> entry : left.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    /** Forgets the app's singletons, so that the next test's App.onCreate starts as on a fresh device. */
    @After
    public void forgetSingletons() throws Exception {
        // The values cleared after each test go into a map that is thrown away; only the
        // class-level save is ever restored.
        forgetSingletons(new HashMap<>());
    }

    /**
     * The filter keeps only static, non-final reference fields that are not enums, Strings or
     * fields typed exactly Object. Constants and primitive fields survive, while held instances
     * are nulled. Class.forName also initialises any listed class not yet loaded.
     */
    private static void forgetSingletons(Map<Field, Object> kept) throws Exception {
        for (String name : new String[] { "za.velretro.com.config.ConfigManager", "za.velretro.com.Update.ProvisionManager",
                "za.velretro.com.blacklist.RecordStore", "za.velretro.com.config.ApplicationPrefs",
                "za.velretro.com.config.SettingsManager", "za.velretro.com.blacklist.BlacklistNetworkHelper",
                "za.velretro.com.blacklist.WhiteListDatabase", "za.velretro.com.bus.EventCenter",
                "za.velretro.com.config.IpassNwListStore", "za.velretro.com.Update.AuthorizationManager",
                "za.velretro.com.conn.ConnectionManager", "za.velretro.com.netassess.NetworkService",
                "za.velretro.com.config.ConnectionHistoryRecorder", "za.velretro.com.blacklist.ConnectionDatabase",
                "za.velretro.com.service.ServiceLocator", "za.velretro.com.Ui.notifications.NotificationsManager",
                "android.support.v4.content.LocalBroadcastManager" }) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && !field.getType().isEnum() && field.getType() != String.class
                        && field.getType() != Object.class) {
                    // setAccessible lets private fields be read and written. The same Field
                    // objects are the map keys that the after-class restore uses.
                    field.setAccessible(true);
                    kept.put(field, field.get(null));
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the HTTP replies come on other threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idle plus a 50 ms sleep, about 15 s.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle runs anything posted after the final check. The assert then turns a timeout
        // into a test failure.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    /** The provision manager of the app, told that the device went online. */
    private ProvisionManager onlineManager() {
        // The manager is fetched before the broadcast, so the instance already exists when the
        // ONLINE event goes out. The idle that follows runs whatever the broadcast posted to the
        // main looper.
        ProvisionManager manager = ProvisionManager.getInstance(context);
        EventCenter.getInstance().broadcast(new OMConnectivityEvent(ConnectionLevel.ONLINE, "Velretro Hotspot"));
        ShadowLooper.idleMainLooper();
        return manager;
    }

    /**
     * Tests that start from this helper begin with an activated app. It waits for both conditions,
     * so they see version "2" and an idle state machine, never a half-finished update.
     */
    private ProvisionManager provisionedFromBundle() throws InterruptedException {
        ProvisionManager manager = onlineManager();
        manager.loadFromBundle();
        // activating the bundle starts an update (version 1 -> 2 on the server)
        await(() -> "2".equals(ConfigManager.getInstance(context).getProfileVersion())
                && manager.stateMachine.state == UpdateState.IDLE);
        return manager;
    }

    @Test
    public void configurationLoadsFromTheBundleThatTheAppExtracts() {
        ConfigManager config = ConfigManager.getInstance(context);

        assertTrue(config.isValid());
        assertEquals("http://127.0.0.1:8080/profile/login", config.getLoginURL());
        assertEquals("http://127.0.0.1:8080/sqm/client", config.getSqmClientUrl());
        assertTrue(config.getNetworkAssessConfigXml().getAssessConfig().enabled);
    }

    @Test
    public void bundledProfileInstallsDirectoriesAndRecords() throws Exception {
        ProvisionManager manager = provisionedFromBundle();

        assertEquals(ResultState.SUCEEDED, manager.getBundleState());
        ConfigManager config = ConfigManager.getInstance(context);
        assertEquals("100", config.getProfileID());
        assertEquals(1, config.getDirectoryList().size());
        assertNotNull(RecordStore.getInstance(context).select("Velretro Hotspot", "0"));
        // The bundle activation sets the activated state to 2; the deactivation test expects 0
        // afterwards.
        assertEquals(2, ApplicationPrefs.getInstance(context).getAppActivatedState());
    }

    @Test
    public void provisioningByProfileIdAndPinSwapsInTheDownloadedProfile() throws Exception {
        ProvisionManager manager = onlineManager();
        // The call returns the in-progress status at once. The outcome arrives later through
        // lastIntent and lastResult, which await polls.
        assertEquals(ProvisionStatus.STATUS_PROVISION_IN_PROGRESS,
                manager.doProvision("200", "4321", "", true, null, false));

        await(() -> manager.lastIntent == ProvisionState.PROVISION_COMPLETED
                && manager.stateMachine.state == UpdateState.IDLE);
        assertEquals(ActivationStatus.SUCCESS, manager.lastResult);
        // The profile id gets its own await instead of a plain assert, so it may settle after the
        // completion checked above. The record for "Velretro Secure" then shows that profile 200's
        // records replaced the bundle's.
        await(() -> "200".equals(ConfigManager.getInstance(context).getProfileID()));
        assertNotNull(RecordStore.getInstance(context).select("Velretro Secure", "2048"));
    }

    @Test
    public void provisioningServiceReportsAWrongPin() throws Exception {
        ProvisionManager manager = onlineManager();
        // PIN 0000 for profile 200, which provisions with 4321 in another test here; the wrong PIN
        // must come back as INVALID_PIN.
        Intent intent = new Intent(context, ClientProvisioning.class)
                .setData(Uri.parse("client://provision?pid=200&pin=0000&test=Y"));
        // Creates the service and delivers the intent with flags 0 and start id 1, as a system
        // start would.
        Robolectric.buildService(ClientProvisioning.class, intent).create().startCommand(0, 1);

        await(() -> manager.lastIntent == ProvisionState.PROVISION_COMPLETED);
        assertEquals(ActivationStatus.INVALID_PIN, manager.lastResult);
        // Takes the first broadcast with the provisioning-result action. get() throws if the
        // service sent none, which fails the test.
        Intent result = org.robolectric.Shadows.shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> ClientProvisioning.ACTION_PROVISION_RESULT.equals(i.getAction())).findFirst().get();
        assertEquals(33, result.getIntExtra(ClientProvisioning.EXTRA_RESULT_KEY, -1));
    }

    @Test
    public void webActivationAppliesTheJobOfTheActivationPage() throws Exception {
        ProvisionManager manager = onlineManager();
        // The activation page is fetched from the stub server with a plain URL stream, and its
        // body is handed to the manager as activation data.
        InputStream page = new URL("http://127.0.0.1:8080/profile/web/activate?profileid=200&pin=4321").openStream();

        assertEquals(ProvisionStatus.STATUS_PROVISION_IN_PROGRESS, manager.loadActivationData(page));
        await(() -> manager.lastIntent == ProvisionState.PROVISION_COMPLETED
                && manager.stateMachine.state == UpdateState.IDLE);
        assertEquals(ActivationStatus.SUCCESS, manager.lastResult);
    }

    @Test
    public void updateBringsTheBundledProfileToTheServersVersion() throws Exception {
        ProvisionManager manager = provisionedFromBundle();

        // The update starts and returns the in-progress status at once. Since the bundle
        // activation already reached the server's version 2, the finished result is
        // PROFILE_UP_TO_DATE.
        assertEquals(ProvisionStatus.STATUS_UPDATE_IN_PROGRESS, manager.doUpdateImmediate());
        await(() -> manager.stateMachine.state == UpdateState.IDLE);
        assertEquals(ActivationStatus.PROFILE_UP_TO_DATE, manager.lastResult);
    }

    @Test
    public void screenOnChecksForTheDailyUpdate() throws Exception {
        ProvisionManager manager = provisionedFromBundle();
        // lastupdate is set 25 hours back, past a day. lastResult is reset to NONE, so the await
        // below only passes on a result produced after the screen-on event.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("lastupdate", System.currentTimeMillis() - 25 * 3600000L).commit();
        manager.lastResult = ActivationStatus.NONE;
        EventCenter.getInstance().broadcast(new za.velretro.com.events.OMScreenEvent(true));

        await(() -> manager.lastResult == ActivationStatus.PROFILE_UP_TO_DATE);
        // The stored last-update time must now lie within the past hour, which shows the screen-on
        // check ran and recorded a new update.
        assertTrue(System.currentTimeMillis() - ApplicationPrefs.getInstance(context).getLastUpdate() < 3600000L);
    }

    @Test
    public void periodicTickStaysArmedBeforeActivation() {
        ProvisionManager manager = ProvisionManager.getInstance(context);
        // Clears any pending message 2, then handles one by hand. The handler must post a new
        // message 2 even though no profile has been activated.
        manager.retryHandler.removeMessages(2);
        manager.retryHandler.handleMessage(android.os.Message.obtain(manager.retryHandler, 2));

        assertTrue(manager.retryHandler.hasMessages(2));
    }

    @Test
    public void clientIdIsFetchedFromTheDialerIdServer() throws Exception {
        provisionedFromBundle();
        // The await below asserts by itself, so there is no separate assertion; it passes once the
        // stored client id differs from "00000".
        ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);

        // the update after activation asked for the client id
        await(() -> !prefs.getClientID().equals("00000"));
    }

    @Test
    public void deactivationWipesRecordsAndActivation() throws Exception {
        ProvisionManager manager = provisionedFromBundle();
        // The idle after deactivate runs any posted work before the activation state and the
        // record count are checked.
        manager.deactivate();
        ShadowLooper.idleMainLooper();

        assertEquals(0, ApplicationPrefs.getInstance(context).getAppActivatedState());
        assertEquals(0, RecordStore.getInstance(context).getRecordCount());
    }

    @Test
    public void authorizationSwitchesToTheProfileOwningTheAccount() throws Exception {
        provisionedFromBundle();
        // Credentials and password go into SettingsManager before authorization starts. The server
        // then answers with a switch to profile 200.
        za.velretro.com.config.SettingsManager.getInstance(context).setCredentials("", "user", "partner.example", true);
        za.velretro.com.config.SettingsManager.getInstance(context).setPassword("secret");
        AuthorizationManager authorization = AuthorizationManager.getInstance();
        authorization.doAuthorization();

        // Two waits in order: first the authorization result, then the profile id, which is only
        // expected to change after that result.
        await(() -> authorization.getAuthorizationResult() == AuthorizationState.AuthorizedSwitchProfile);
        await(() -> "200".equals(ConfigManager.getInstance(context).getProfileID()));
    }

    @Test
    public void connectionResultsGoIntoTheHistory() throws Exception {
        za.velretro.com.conn.wlan.WiFiNetwork network =
                new za.velretro.com.conn.wlan.WiFiNetwork("Velretro Hotspot", "00:11:22:33:44:55", "", -50, 2412);
        // A CONNECTED result from a user connection is broadcast on the event bus. No activation
        // is needed for it to reach the history.
        EventCenter.getInstance().broadcast(new za.velretro.com.events.OMConnectionResultEvent(
                za.velretro.com.state.ConnectionState.CONNECTED, network, za.velretro.com.state.ConnectionOrigin.USER_CONN,
                0, null, null));
        za.velretro.com.blacklist.ConnectionDatabase history = za.velretro.com.blacklist.ConnectionDatabase.getInstance(context);

        // Exactly one recent connection is expected, so the history must start empty. The BSSID
        // check ties that entry to the network broadcast above.
        await(() -> history.getRecentConnections().size() == 1);
        assertEquals("00:11:22:33:44:55", history.getRecentConnections().get(0).getBssid());
    }
}
