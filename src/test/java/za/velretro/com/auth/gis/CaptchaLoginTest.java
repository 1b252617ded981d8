/*
 * Drives the captcha flow end to end through the networks screen. For each variant, the AmIOn stub
 * is pointed at that variant's start page and the network is connected. The test waits for
 * CAPTCHA_PENDING and checks that the screen started BrowserActivity with the captcha URL. It then
 * answers the captcha over HTTP and waits for CONNECTED. The first network is disconnected and
 * DISCONNECTED is awaited before the second login begins.
 */
package za.velretro.com.auth.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AmIOnHandler;
import stubserver.GatewayHandler;
import za.velretro.com.Ui.BrowserActivity;
import za.velretro.com.Ui.NetworksActivity;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.conn.ConnectionTestSupport;
import za.velretro.com.state.ConnectionState;

/**
 * Job 2: the profile's captcha networks, Velretro Lounge (CG, the captcha before the credentials)
 * and Velretro Station (GC, the captcha after them): the networks screen opens the captcha page,
 * and once it is answered the login ends online.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaLoginTest extends ConnectionTestSupport {

    @Test
    public void theCaptchaNetworksOpenTheCaptchaPageAndComeOnlineOnceItIsAnswered() throws Exception {
        saveAccount(GatewayHandler.TEST_PASSWORD);
        // setup() takes the activity through create, start and resume, so it is live when the
        // captcha prompt arrives.
        NetworksActivity networks = Robolectric.buildActivity(NetworksActivity.class).setup().get();

        ConnectionManager manager = logInWithTheCaptcha(networks, "Velretro Lounge", "00:11:22:33:44:07", "cg");
        disconnect(manager, "00:11:22:33:44:07");
        await(() -> reported(ConnectionState.DISCONNECTED));

        logInWithTheCaptcha(networks, "Velretro Station", "00:11:22:33:44:08", "gc");
    }

    private ConnectionManager logInWithTheCaptcha(NetworksActivity networks, String ssid, String bssid, String variant)
            throws Exception {
        // The host and port match the stub server that the support class starts on port 8080.
        String captcha = "http://127.0.0.1:8080/gateway/" + variant + "/captcha";
        AmIOnHandler.setCaptivePortal("http://127.0.0.1:8080/gateway/" + variant + "/start");
        // Clears the events of the earlier login, so reported() sees only this connection's
        // states; otherwise the second pass would pass on stale CONNECTED events.
        events.clear();
        ConnectionManager manager = connect(ssid, bssid);

        await(() -> reported(ConnectionState.CAPTCHA_PENDING));
        // getNextStartedActivity consumes the intent, so the second pass sees the browser started
        // for the second network.
        Intent browser = shadowOf(networks).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(captcha, browser.getStringExtra("za.velretro.com.CAPTCHAURL"));
        solveCaptcha(captcha);
        await(() -> reported(ConnectionState.CONNECTED));
        return manager;
    }

    /** Does what the user does in the captcha page: reads the sum it asks for and sends the answer. */
    private static void solveCaptcha(String captchaUrl) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(captchaUrl).openConnection();
        String html;
        try (InputStream in = page.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page asks a sum such as "What is 3 plus 4", for which the answer sent would be
        // answer=7.
        Matcher sum = Pattern.compile("What is (\\d+) plus (\\d+)").matcher(html);
        assertTrue("no captcha question in " + html, sum.find());
        int answer = Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2));
        HttpURLConnection post = (HttpURLConnection) new URL(captchaUrl).openConnection();
        // Redirects are not followed, so the status checked is the gateway's own reply to the
        // POST.
        post.setInstanceFollowRedirects(false);
        // Enabling output makes HttpURLConnection send a POST, with the answer as the request
        // body.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("answer=" + answer).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }
}
