package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import stubserver.GcmHandler;
import stubserver.StubServer;
import za.velretro.com.GCM.GcmBroadcastReceiver;
import za.velretro.com.R;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.netassess.NetworkService;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/** Job 4: the screens opened from notifications and from the networks screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTestSupport.NamedWifiLock.class)
public class MoreScreensTest {
    @Test
    public void aPushedMessageIsShownAndItsJobAcknowledged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // The device is registered with the push back end under its token.
        SettingsManager.getInstance(app).storeRegistrationId("token-screens", 1);
        JSONObject registration = new JSONObject();
        registration.put("pushApiKey", app.getString(R.string.push_api_key));
        registration.put("regToken", "token-screens");
        registration.put("targetPlatform", "Android");
        post(ConfigManager.getInstance(app).getGcmRegistrationURL(), registration.toJSONString());

        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Service window tonight").putExtra("job", "job-42"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ScreensTestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        GcmActivity gcm = Robolectric.buildActivity(GcmActivity.class,
                shadowOf(notice.contentIntent).getSavedIntent()).setup().get();

        ScreensTestSupport.waitFor(() -> GcmHandler.acknowledgements().stream()
                .anyMatch(ack -> ((JSONArray) ack.get("jobs")).contains("job-42")));
        ((AlertDialog) gcm.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gcm.isFinishing());
    }

    @Test
    public void theCaptchaBrowserClosesWithTheCaptchaFailure() throws Exception {
        // The device starts on mobile data: its CONNECTED is told before a Wi-Fi attempt waits.
        ScreensTestSupport.waitFor(() -> NetworkService.getInstance().getMdsNetwork() != null);
        // The networks screen opens the browser when the attempt waits for its captcha.
        NetworksActivity networks = Robolectric.buildActivity(NetworksActivity.class).setup().get();
        WiFiNetwork cafe = new WiFiNetwork();
        cafe.ssid = "Cafe";
        cafe.setCaptchaURL("http://127.0.0.1:8080/gateway/captcha");
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(ConnectionState.CAPTCHA_PENDING, cafe, ConnectionOrigin.USER_CONN, 0, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        BrowserActivity browser = ScreensTestSupport.next(networks, BrowserActivity.class);

        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(ConnectionState.CAPTCHA_FAILED, cafe, ConnectionOrigin.USER_CONN, 0, null, null));
        ScreensTestSupport.waitFor(browser::isFinishing);
        assertEquals(BrowserActivity.RESULT_CAPTCHA_FAILED, shadowOf(browser).getResultCode());
    }

    private static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }
}
