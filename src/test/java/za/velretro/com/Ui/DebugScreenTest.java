package za.velretro.com.Ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.Util.StoragePaths;

/** The debug screen, from the networks screen of a new user's app (a class of its own: the app's start). */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    /** Once the user has switched debugging on the app's way (three swipes to the right across the
     *  action bar), a long press on the networks screen opens the debug screen, which exports the
     *  usage database. */
    @Test
    public void aLongPressOpensTheDebugScreenOnceDebuggingIsOn() throws Exception {
        StubServer.start();
        MainDashboardActivity dashboard = ScreensTestSupport.activatedDashboard();
        // ACTION_UP on the status card is what opens the networks screen.
        dashboard.findViewById(R.id.k2connstatus).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        NetworksActivity networks = ScreensTestSupport.next(dashboard, NetworksActivity.class);
        View screen = networks.findViewById(R.id.scan_state);
        screen.performLongClick();
        // With debugging off, a long press starts nothing.
        assertNull("debugging is off", shadowOf(networks).getNextStartedActivity());

        View actionBar = networks.findViewById(R.id.action_bar);
        // Each swipe goes down at x=10 and up at x=250: 240 px to the right at the same height.
        for (int i = 0; i < 3; i++) {
            actionBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            actionBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 250, 10, 0));
        }
        screen.performLongClick();
        DebugActivity debug = ScreensTestSupport.next(networks, DebugActivity.class);

        // The debug screen's list is the first child of the content view.
        ListView items = (ListView) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        // Position 2, the third item, which offers the export.
        items.performItemClick(null, 2, 2);
        // The first choice of the dialog starts the export.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        // String.valueOf turns a missing toast into "null", so the check fails instead of
        // throwing.
        ScreensTestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Exported"));
        // The export file name checked under StoragePaths.sdCardRoot.
        assertTrue(new File(StoragePaths.sdCardRoot, "usage_by_network.txt").isFile());
    }
}
