package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import za.velretro.com.R;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.conn.ConnectionManager;

/**
 * Job 3: "activate later" on the welcome screen loads the bundled profile and opens the
 * dashboard, which shows the connection status and opens the networks screen from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTestSupport.NamedWifiLock.class)
public class DashboardTest {
    @Test
    public void activateLaterOpensTheDashboardWithTheWifiStatus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationPrefs.getInstance(app).setFirstLaunchDone();
        ConnectionManager.getInstance(app).enableWiFi(false);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.activateLaterLabel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ScreensTestSupport.waitFor(welcome::isFinishing);
        ScreensTestSupport.waitFor(() -> ConnectionManager.getInstance(app).isActivated());
        MainDashboardActivity dashboard = ScreensTestSupport.next(welcome, MainDashboardActivity.class);

        TextView action = (TextView) dashboard.findViewById(R.id.k2connstatus).findViewById(R.id.action);
        assertEquals(dashboard.getString(R.string.tap_to_turn_on_wifi), action.getText().toString());
        // The status view answers the finger lifted, not performClick.
        dashboard.findViewById(R.id.k2connstatus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getBooleanExtra("EnableWifi", false));
    }
}
