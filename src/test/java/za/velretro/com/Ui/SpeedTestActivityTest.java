package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.Util.ZipUtil;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileScope;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
    /** Started with the dashboard's action: Start runs latency, download and upload against the
     *  stand-in speed-test server, which the bundled config asks for 1 MiB downloads at 700000 B/s
     *  and uploads at 150000 B/s; the screen shows the completed status, the download's and the
     *  upload's rates and, 3 s later, the quality that these rates earn (at least the e-mail
     *  service's). */
    @Test
    public void runsTheSpeedTestAndShowsTheQuality() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The bundled client config as App.onCreate extracts it on a new install (the settings
        // that tell it so outlive a test's application).
        ConfigManager config = ConfigManager.getInstance(app);
        // Extracted before loadConfig, which reads the bundle scope's files.
        ZipUtil.extractZipResource(R.raw.omclientconfig,
                config.makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig, "omclientconfig"));
        config.loadConfig();
        // The dashboard's action, with an explicit class so the intent resolves to this activity.
        Intent intent = new Intent("za.velretro.com.START_CONNECTION_QUALITY_TEST").setClass(app, SpeedTestActivity.class);
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class, intent).setup().get();
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView status = (TextView) activity.findViewById(R.id.text_status);
        String completed = activity.getString(R.string.speedtest_completed_status);
        // At most 300 rounds of 100 ms real sleep plus 100 ms of looper time: about 30 s.
        for (int i = 0; i < 300 && !completed.contentEquals(status.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(completed, status.getText().toString());
        double download = kbps((TextView) activity.findViewById(R.id.text_metric_download));
        // 700000 B/s × 8 / 1024 = 5468.75 Kbps, allowed within 3% of the shown value (about ±164).
        assertEquals(700000 * 8 / 1024.0, download, download * 0.03);
        double upload = kbps((TextView) activity.findViewById(R.id.text_metric_upload));
        // An upload cut short at its 10 s would show more than the rate asked.
        assertTrue(upload > 150000 * 8 / 1024.0 * 0.5 && upload < 150000 * 8 / 1024.0 * 1.25);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(activity.getString(R.string.poor),
                ((TextView) activity.findViewById(R.id.text_quality_value)).getText().toString());
    }

    /** A rate as the screen shows it ("819.20\nKbps", "5.34\nMbps"), in kilobits per second. */
    private static double kbps(TextView view) {
        String[] valueUnit = view.getText().toString().split("\n");
        // Mbps is scaled by 1024: "5.34\nMbps" gives 5468.16. Text without a newline throws here.
        return Double.parseDouble(valueUnit[0]) * (valueUnit[1].equals("Mbps") ? 1024 : 1);
    }
}
