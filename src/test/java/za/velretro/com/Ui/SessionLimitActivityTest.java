/*
 * Drives the session-limit warning screen twice, both times against the one WiFiSessionLimit that
 * CMPolicyManager hands out. The limit is first given a warning, a session timeout of "30" and a
 * warn-before of "5". Each run then builds the activity from the same intent and clicks one button
 * of the latest alert dialog. It drains the main looper, then checks the two session flags and
 * that the activity is finishing.
 */
package za.velretro.com.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import za.velretro.com.policy.CMPolicyManager;
import za.velretro.com.policy.WiFiSessionLimit;

@RunWith(RobolectricTestRunner.class)
public class SessionLimitActivityTest {
    /** The session alarm's warning screen: Cancel ends the session, OK extends it. */
    @Test
    public void extendRestartsTheSessionAndCancelEndsIt() {
        Context app = RuntimeEnvironment.getApplication();
        // The limit comes from the CMPolicyManager singleton, so the flags asserted below are read
        // from the same object the activity works on.
        WiFiSessionLimit limit = CMPolicyManager.getInstance().getWIFISessionLimit();
        limit.setWarntimeout(true);
        limit.setSessionTimeout("30");
        limit.setWarnbefore("5");
        Intent intent = new Intent(app, SessionLimitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SessionLimitActivity activity = Robolectric.buildActivity(SessionLimitActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted, so the flags are read only after
        // it has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(limit.isSessionEnded());
        assertFalse(limit.isSessionControlRunning());
        assertTrue(activity.isFinishing());

        // The second run reuses the same limit object, so it starts from the ended state that
        // Cancel left. Its assertions therefore show that OK reverses both flags.
        activity = Robolectric.buildActivity(SessionLimitActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(limit.isSessionControlRunning());
        assertFalse(limit.isSessionEnded());
        assertTrue(activity.isFinishing());
    }
}
