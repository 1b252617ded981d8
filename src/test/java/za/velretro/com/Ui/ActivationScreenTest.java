/*
 * Walks the profile switch on ActivationActivity. The app is first provisioned from its bundled
 * profile, then profile 200 is tried with a wrong PIN and then the right one. The wrong PIN must
 * leave profile 100 in place and show an ActivateLaterDialog under the tag OM.DialogHelper. The
 * right PIN must switch the profile id to 200 and set the activated state to 2.
 */
package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import za.velretro.com.R;
import za.velretro.com.Ui.dialog.ActivateLaterDialog;
import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Update.ProvisionStatus;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;

/** Job 2: another profile by its id and PIN, from the screen the about screen's "accept" opens. */
@RunWith(RobolectricTestRunner.class)
public class ActivationScreenTest {
    @Test
    public void aWrongPinIsRefusedAndTheRightOneSwitchesToTheProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StubServer.start();
        ApplicationPrefs.getInstance(app).setFirstLaunchDone();
        // The app runs on its bundled profile, brought to the server's version first.
        ProvisionManager manager = ProvisionManager.getInstance(app);
        manager.loadFromBundle();
        // Waits for both version 2 and a successful last provision status, so the switch starts
        // only after provisioning has finished.
        ScreensTestSupport.waitFor(() -> "2".equals(ConfigManager.getInstance(app).getProfileVersion())
                && manager.getLastProvisionStatus() == ProvisionStatus.STATUS_PROVISION_SUCCESSFUL);

        ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class,
                new Intent(app, ActivationActivity.class).putExtra("finish", false)).setup().get();
        screen.profileIdInput.setText("200");
        screen.pinInput.setText("0000");
        screen.findViewById(R.id.btnActivate).performClick();
        // The refusal offers another try.
        ScreensTestSupport.waitFor(() -> screen.getSupportFragmentManager()
                .findFragmentByTag("OM.DialogHelper") instanceof ActivateLaterDialog);
        // Checked once the dialog is present: the refused PIN leaves the bundled profile's id
        // unchanged.
        assertEquals("100", ConfigManager.getInstance(app).getProfileID());

        screen.pinInput.setText("4321");
        screen.findViewById(R.id.btnActivate).performClick();
        // The profile id changes in the background, so it is polled before the activated state is
        // checked.
        ScreensTestSupport.waitFor(() -> "200".equals(ConfigManager.getInstance(app).getProfileID()));
        assertEquals(2, ApplicationPrefs.getInstance(app).getAppActivatedState());
    }
}
