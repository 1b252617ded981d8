package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.Util.App;
import za.velretro.com.Util.CryptoUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;

/**
 * Deactivation: the app restarts and starts over as on a first start, not activated. Job 2 from
 * there: activation with an activation code (web page and its JavaScript bridge).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationFlowTest {
    @Test
    public void aDeactivatedAppStartsOverAndAnActivationCodeActivatesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the first start so that profile provisioning can reach it.
        StubServer.start();
        ApplicationPrefs prefs = ApplicationPrefs.getInstance(app);
        ProvisionManager manager = ProvisionManager.getInstance(app);

        // The first start activates the bundled profile and brings it to the server's version.
        ScreensTestSupport.firstStart();
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        // Built from the intent the dashboard started, so the splash gets that intent's extras.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        // Both conditions must hold: the server's version "2" and a successful last provisioning
        // status.
        ScreensTestSupport.waitFor(() -> "2".equals(ConfigManager.getInstance(app).getProfileVersion())
                && manager.getLastProvisionStatus() == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL);
        // A finishing splash has handed over. The next call checks that it opened the dashboard.
        ScreensTestSupport.waitFor(splash.get()::isFinishing);
        ScreensTestSupport.next(splash.get(), MainDashboardActivity.class);
        // Android destroys the finished splash; it hears no later provisioning then.
        splash.pause().stop().destroy();

        // The user moves to a profile that its provider has withdrawn: once it is activated, its
        // event action deactivates the client, which says so.
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class,
                new Intent(app, ActivationActivity.class).putExtra("finish", false)).setup().get();
        // Profile 300 with PIN 8642, the profile the comment above describes as withdrawn.
        activation.profileIdInput.setText("300");
        activation.pinInput.setText("8642");
        activation.findViewById(R.id.btnActivate).performClick();
        // The latest dialog is null until one is shown, so it is checked before its message is
        // read.
        ScreensTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.client_deactivated)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Deactivated but not yet restarted: the process is killed only by the dialog's OK.
        assertEquals(0, prefs.getAppActivatedState());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Its OK restarts the app, which starts over as on a first start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Under Robolectric the kill is only recorded by ShadowProcess, so the test goes on
        // afterwards.
        ScreensTestSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(App.isFirstLaunch());
        // A second first start. This time nothing activates, so the state stays 0.
        ScreensTestSupport.firstStart();
        assertEquals(0, prefs.getAppActivatedState());

        // Not activated, the app takes an activation code: the browser posts it with the app's key.
        ActivationCodeVerificationActivity verify =
                Robolectric.buildActivity(ActivationCodeVerificationActivity.class).setup().get();
        verify.findViewById(R.id.btnVerifyNow).performClick();
        // With an empty code field, Verify starts no activity.
        assertNull("an empty field is refused", shadowOf(verify).getNextStartedActivity());
        ((EditText) verify.findViewById(R.id.profileid_activationcode_edit)).setText("VR7Q2K");
        verify.findViewById(R.id.btnVerifyNow).performClick();
        ActivationBrowser browser = ScreensTestSupport.next(verify, ActivationBrowser.class);
        // The progress bar shows and the browser stays open while the page has not answered.
        assertEquals(View.VISIBLE, browser.progressBar.getVisibility());
        assertFalse(browser.isFinishing());

        // The page the web view gets for that post; its script hands the activation data to the
        // bridge the browser registered.
        String page = post(ConfigManager.getInstance(browser).getDynamicCodeValidationURL(),
                "code=VR7Q2K&key=" + URLEncoder.encode(CryptoUtils.getPublicKey(), "UTF-8"));
        // The test calls the object registered as "HTMLOUT" itself, in place of the page's script.
        ActivationJavaScriptInterface bridge = (ActivationJavaScriptInterface)
                shadowOf(browser.webView).getJavascriptInterface("HTMLOUT");
        // Both values are taken from hidden fields of the page the server returned.
        bridge.processHTML(value(page, "activationData"), value(page, "decryptKey"));

        // Activation switches to profile 200. The activated state then reads 2.
        ScreensTestSupport.waitFor(() -> "200".equals(ConfigManager.getInstance(browser).getProfileID()));
        assertEquals(2, prefs.getAppActivatedState());
        ScreensTestSupport.waitFor(browser::isFinishing);
        ScreensTestSupport.next(browser, MainDashboardActivity.class);
    }

    /**
     * setDoOutput makes the request a POST. Reading the input stream sends it, and an error status
     * throws IOException.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * First match of id="X" value="..." in that attribute order. For id="decryptKey" value="abc"
     * it returns abc.
     */
    private static String value(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)\"").matcher(page);
        if (!m.find()) {
            // The failure includes the page, so a change in its markup shows directly.
            throw new AssertionError("no " + id + " in " + page);
        }
        return m.group(1);
    }
}
