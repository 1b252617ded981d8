/*
 * Walks from the usage screen to the cap screen and back. setLimit is called on the usage
 * activity, and the intent it starts is used to build the cap activity. There a typed value is
 * saved with the save button, and a freshly built usage activity must show it. Both screens read
 * and write the cap through the SettingsManager singleton.
 */
package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.R;
import za.velretro.com.config.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class UsageScreensTest {
    /** The dashboard's meter opens the usage screen; its limit button opens the cap screen, whose
     *  saved cap the usage screen then shows. */
    @Test
    public void savedMobileCapIsShownOnTheUsageScreen() {
        Context app = RuntimeEnvironment.getApplication();
        UsageDashboard usage = Robolectric.buildActivity(UsageDashboard.class,
                new Intent(app, UsageDashboard.class)).setup().get();
        assertNotNull(usage.findViewById(R.id.usage_graph));

        // Passing null as the view shows that opening the cap screen does not depend on which view
        // was clicked.
        usage.setLimit(null);
        Intent limitIntent = org.robolectric.Shadows.shadowOf(usage).getNextStartedActivity();
        assertEquals(UsageLimitActivity.class.getName(), limitIntent.getComponent().getClassName());
        UsageLimitActivity limit = Robolectric.buildActivity(UsageLimitActivity.class, limitIntent).setup().get();
        ((EditText) limit.findViewById(R.id.mds_limit)).setText("2.5");
        limit.findViewById(R.id.btnLimitSave).performClick();
        // Float comparison with a small tolerance, read straight from SettingsManager right after
        // the click.
        assertEquals(2.5f, SettingsManager.getInstance(app).getMdsUsageLimit(), 0.001f);

        usage = Robolectric.buildActivity(UsageDashboard.class, new Intent(app, UsageDashboard.class)).setup().get();
        String shown = ((TextView) usage.findViewById(R.id.usage_meter_limit_id)).getText().toString();
        // Only the first three characters are compared, so any unit or text the screen puts after
        // "2.5" is ignored.
        assertEquals("2.5", shown.substring(0, 3));
    }
}
