package za.velretro.com.Ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.security.KeyChain;
import android.util.Base64;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ProfileServerHandler;
import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.Util.App;
import za.velretro.com.Util.NotificationService;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.cert.CertManager;
import za.velretro.com.cert.Certificate;
import za.velretro.com.config.ConfigManager;

/** The security notice of a profile update with CA certificates, on a new user's app (a class of its own: the app's start). */
@RunWith(RobolectricTestRunner.class)
public class SecurityNoticeTest {
    /**
     * A new user opens the app and leaves it at the start screen. The update that follows the
     * activation of the bundled profile brings the profile's CA certificates (one of them expired)
     * and posts the security notice; its tap installs the valid one, and the next update that
     * brings them again posts nothing.
     */
    @Test
    public void theSecurityNoticeInstallsTheValidCertificateOnce() throws Exception {
        // The notice is expected under notification id 1; the second update must leave that same
        // object in place.
        Context app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Android creates the service that App started; the test watches the provisioning events.
        Robolectric.buildService(NotificationService.class, shadowOf((Application) app).getNextStartedService()).create();
        List<ProvisionState> events = new ArrayList<>();
        // Registered before any screen starts, so no provisioning event is missed; the list is
        // cleared before the second update.
        new ProvisionReceiver().register(event -> events.add(event.getOperationState()));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainDashboardActivity dashboard = ScreensTestSupport.next(launcher, MainDashboardActivity.class);
        // Pausing and stopping the start screen puts the app in the background before the bundle's
        // update posts the notice.
        leave(Robolectric.buildActivity(StartActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup());
        // Moves the main looper's clock 2 s on, so tasks posted with a delay up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls because the update's replies arrive on other threads.
        ScreensTestSupport.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.security_updates_available, app.getString(R.string.entity_name)),
                shadowOf(notice).getContentTitle().toString());

        // The activity the notice's tap would open; its setup shows the dialog whose positive
        // button is clicked.
        ActivityController<CertificateActivity> tap = Robolectric.buildActivity(CertificateActivity.class,
                shadowOf(notice.contentIntent).getSavedIntent()).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(tap.get()).getNextStartedActivity();
        // The valid certificate as the profile extracted it, under the app's private "Profile"
        // directory.
        Certificate valid = CertManager.getKey(new File(app.getDir("Profile", 0), "Custom/profileca.cer"));
        assertEquals(KeyChain.createInstallIntent().getComponent(), install.getComponent());
        assertEquals(CertManager.getInstance().getValidCertUname(valid), install.getStringExtra(KeyChain.EXTRA_NAME));
        // The canonical string is Base64 text; the extra must hold its decoded bytes.
        assertArrayEquals(Base64.decode(valid.toCanonicalString(), 0), install.getByteArrayExtra(KeyChain.EXTRA_CERTIFICATE));
        // A second started activity would be an install of the expired certificate.
        assertNull("the expired certificate is not installed", shadowOf(tap.get()).getNextStartedActivity());
        assertFalse(CertManager.getInstance().needToInstallCerts());

        // Back in the background, the daily update brings the profile's next version.
        leave(tap);
        // Only this update's events count from here on.
        events.clear();
        // Profile 100 is the bundled profile; publishing it again moves the server from version 2
        // to 3.
        ProfileServerHandler.publish("100");
        ProvisionManager.getInstance(app).doUpdate();
        ScreensTestSupport.waitFor(() -> events.contains(ProvisionState.PROVISION_COMPLETED));
        assertEquals("3", ConfigManager.getInstance(app).getProfileVersion());
        assertFalse(events.contains(ProvisionState.CERTIFICATE_INSTALL_PENDING));
        // The same object means nothing replaced notification 1.
        assertSame(notice, shadowOf(notifications).getNotification(1));
    }

    /** The user leaves the app: its screen pauses, and 2 s later the app counts as in the background. */
    private static void leave(ActivityController<?> screen) throws InterruptedException {
        screen.pause().stop();
        // Real time, not the looper's clock: 2.5 s leaves 0.5 s over the 2 s.
        Thread.sleep(2500);
        assertFalse(App.isAppInForeground());
    }
}
