package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Util.CryptoUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.conn.ConnectionManager;

/** Job 2: activation with an activation code (web page and its JavaScript bridge). */
@RunWith(RobolectricTestRunner.class)
public class ActivationFlowTest {
    private ApplicationPrefs prefs;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        prefs = ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setFirstLaunchDone();
        // The app runs on its bundled profile, installed first.
        ProvisionManager.getInstance(RuntimeEnvironment.getApplication()).loadFromBundle();
        ScreensTestSupport.waitFor(() -> ConnectionManager.getInstance(RuntimeEnvironment.getApplication()).isActivated());
    }

    @Test
    public void anActivationCodeActivatesTheAppThroughTheWebPage() throws Exception {
        ActivationCodeVerificationActivity verify =
                Robolectric.buildActivity(ActivationCodeVerificationActivity.class).setup().get();
        verify.findViewById(R.id.btnVerifyNow).performClick();
        assertNull("an empty field is refused", shadowOf(verify).getNextStartedActivity());

        ((EditText) verify.findViewById(R.id.profileid_activationcode_edit)).setText("VR7Q2K");
        verify.findViewById(R.id.btnVerifyNow).performClick();
        ActivationBrowser browser = ScreensTestSupport.next(verify, ActivationBrowser.class);

        // The page the browser posted the code and the app's public key to, as its web view gets it.
        String page = post(ConfigManager.getInstance(browser).getDynamicCodeValidationURL(),
                "code=VR7Q2K&key=" + URLEncoder.encode(CryptoUtils.getPublicKey(), "UTF-8"));
        // The page's script hands both values to the bridge the browser registered.
        ActivationBrowser$ActivationJavaScriptInterface bridge = (ActivationBrowser$ActivationJavaScriptInterface)
                shadowOf(browser.webView).getJavascriptInterface("HTMLOUT");
        bridge.processHTML(value(page, "activationData"), value(page, "decryptKey"));

        ScreensTestSupport.waitFor(() -> "200".equals(ConfigManager.getInstance(browser).getProfileID()));
        assertEquals(2, prefs.getAppActivatedState());
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String value(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no " + id + " in " + page);
        }
        return m.group(1);
    }
}
