/*
 * Robolectric tests that drive PushRegistrar against a local stub server. The register helper
 * starts the stub, makes the shadow package manager list a Play services package, registers, and
 * runs the main looper until SettingsManager holds an id and the stub's GcmHandler keeps a record
 * for it. The first test checks that record's fields and then the prevToken sent by a second
 * registration. The second delivers a push bundle, waits for its notice, opens the notice's intent
 * in GcmActivity and waits until the stub has an acknowledgement.
 */
package za.velretro.com.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.GcmHandler;
import stubserver.StubServer;
import za.velretro.com.Ui.GcmActivity;
import za.velretro.com.config.SettingsManager;

/** Job 6: registration with GCM and the record posted to the push back end; a push, its notice, its screen and acknowledgement. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {
    /**
     * The Robolectric application shared by the helper and both tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Registers with GCM as the app does at start-up; the record the push back end keeps, or null. */
    private JSONObject register() throws Exception {
        StubServer.start();
        PackageInfo playServices = new PackageInfo();
        // Installed before register runs, so a package lookup for it by the code under test finds
        // it.
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        PushRegistrar.getInstance().register(app);
        JSONObject record = null;
        // At most 500 rounds of 20 ms, about 10 s; an empty stored id means registration has not
        // finished, and null is returned if the time runs out.
        for (int i = 0; i < 500 && record == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            String id = SettingsManager.getInstance(app).getRegistrationId();
            record = id.isEmpty() ? null : GcmHandler.registration(id);
        }
        return record;
    }

    @Test
    public void registeringPostsTheDeviceRecordUnderItsNewId() throws Exception {
        JSONObject record = register();

        assertNotNull(record);
        assertEquals("Android", record.get("targetPlatform"));
        assertEquals(app.getString(za.velretro.com.R.string.product_name), record.get("prodName"));

        // registering again, as a later profile or locale event does, names the id held before
        String id = SettingsManager.getInstance(app).getRegistrationId();
        PushRegistrar.getInstance().register(app);
        // Polls the stub's record for the held id until its prevToken equals that id, running the
        // main looper between checks.
        for (int i = 0; i < 500 && !id.equals(GcmHandler.registration(id).get("prevToken")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(id, GcmHandler.registration(id).get("prevToken"));
    }

    @Test
    public void aPushBecomesANoticeWhoseScreenAcknowledgesItsJob() throws Exception {
        assertNotNull(register());
        Bundle push = new Bundle();
        push.putString("message", "Your plan renews tomorrow");
        push.putString("job", "job-42");
        // The bundle's message and job keys are what the later asserts look for in the notice, the
        // dialog and the acknowledgement.
        GoogleCloudMessaging.getInstance(app).deliver(push);
        ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Up to 500 rounds of 10 ms, idling the main looper so that posted work runs.
        for (int i = 0; i < 500 && notices.getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Notification notice = notices.getAllNotifications().get(0);
        assertEquals("Your plan renews tomorrow", shadowOf(notice).getContentTitle().toString());

        // The intent saved in the notice's PendingIntent builds the screen as tapping the notice
        // would.
        Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
        GcmActivity screen = Robolectric.buildActivity(GcmActivity.class, opened).setup().get();
        // The acknowledgement is sent in the background, so the stub is polled until one arrives.
        for (int i = 0; i < 500 && GcmHandler.acknowledgements().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Your plan renews tomorrow", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JSONObject ack = GcmHandler.acknowledgements().get(0);
        assertEquals("job-42", ((List<?>) ack.get("jobs")).get(0));
        // The acknowledgement carries the same id that the registration stored.
        assertEquals(SettingsManager.getInstance(screen).getRegistrationId(), ack.get("regToken"));
    }
}
