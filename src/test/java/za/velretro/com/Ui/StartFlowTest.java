package za.velretro.com.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.velretro.com.Util.App;

/** Job 1: the first launch goes through the start screen, which clears the first-launch flag. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Test
    public void theFirstLaunchPassesTheStartScreenOnce() throws Exception {
        // The flag must be set on entry, or the start screen would not be passed at all.
        assertTrue(App.isFirstLaunch());
        ScreensTestSupport.firstStart();
        assertFalse(App.isFirstLaunch());

        // Later launches stay on the dashboard's way (activation or the dashboard itself).
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // The dashboard may start nothing; a null intent compares as null, which also passes.
        assertNotEquals(StartActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
