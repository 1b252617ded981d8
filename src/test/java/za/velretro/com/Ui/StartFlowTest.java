package za.velretro.com.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import za.velretro.com.Util.App;

/** Job 1: the first launch goes through the start screen, which clears the first-launch flag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTestSupport.NamedWifiLock.class)
public class StartFlowTest {
    @Test
    public void theFirstLaunchPassesTheStartScreenOnce() throws Exception {
        assertTrue(App.isFirstLaunch());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainDashboardActivity dashboard = ScreensTestSupport.next(launcher, MainDashboardActivity.class);
        StartActivity start = ScreensTestSupport.next(dashboard, StartActivity.class);

        // After 2 s the start screen asks for the launch; the first-launch actions answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ScreensTestSupport.waitFor(start::isFinishing);
        assertFalse(App.isFirstLaunch());

        // Later launches stay on the dashboard's way (activation or the dashboard itself).
        dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertNotEquals(StartActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
