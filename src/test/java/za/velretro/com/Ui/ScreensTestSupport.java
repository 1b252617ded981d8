package za.velretro.com.Ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** What the screen tests share: waits, the next screen, the first start, the way from the launcher to the dashboard. */
final class ScreensTestSupport {
    private ScreensTestSupport() {
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** The launcher, the dashboard, then the start screen that a first start passes once. */
    static void firstStart() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainDashboardActivity dashboard = next(launcher, MainDashboardActivity.class);
        StartActivity start = next(dashboard, StartActivity.class);

        // After 2 s the start screen asks for the launch; the first-launch actions answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(start::isFinishing);
    }

    /** Opens the screen that the given one started, from the very intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * A new user's first start: the launcher, the start screen, the splash while the app activates
     * its bundled profile, then the dashboard.
     */
    static MainDashboardActivity activatedDashboard() throws Exception {
        firstStart();
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        SplashActivity splash = next(dashboard, SplashActivity.class);
        waitFor(splash::isFinishing);
        return next(splash, MainDashboardActivity.class);
    }
}
