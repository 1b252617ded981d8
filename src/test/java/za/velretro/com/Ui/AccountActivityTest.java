package za.velretro.com.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import za.velretro.com.R;
import za.velretro.com.Update.ProvisionUtil;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Account credentials and manual-login networks, each screen opened directly with the bundled
 * profile in place.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
    /** Opened by the networks screen for a result: an emptied user name blocks Save, a filled one
     *  is saved to the settings and answered with RESULT_OK. */
    @Test
    public void refusesAnEmptyUserNameAndSavesTheCredentials() {
        Context app = RuntimeEnvironment.getApplication();
        // The bundled profile installed as loadFromBundle does it (its completion broadcast would
        // release a Wi-Fi lock that Robolectric builds without a binder).
        ProvisionUtil.createProfileZip(app);
        ProvisionUtil.extractProfileZip(app);
        // Loaded into the update instance, then swapped in, so the screen reads this profile.
        ConfigManager.getUpdateInstance(app).loadConfig();
        ConfigManager.swapInstances(app);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                new Intent(app, AccountActivity.class)).setup().get();
        EditText user = (EditText) activity.findViewById(R.id.EditTextID);
        Button save = (Button) activity.findViewById(R.id.btnSave);

        // Emptied first: with no user name Save must be disabled.
        user.setText("");
        assertFalse(save.isEnabled());

        // Name and password are both filled before Save is expected to be enabled.
        user.setText("alice");
        ((EditText) activity.findViewById(R.id.EditTextPass)).setText("secret");
        assertTrue(save.isEnabled());
        // Saving writes the user name, sets RESULT_OK and finishes, as the asserts below check.
        save.performClick();

        assertEquals("alice", SettingsManager.getInstance(app).getUserName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** Opened from the settings screen: a network typed into the empty row is saved for manual login. */
    @Test
    public void savesANetworkForManualLogin() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, ManualNetworkLoginActivity.class);
        ManualNetworkLoginActivity activity = Robolectric.buildActivity(ManualNetworkLoginActivity.class, intent)
                .setup().get();
        activity.findViewById(R.id.btnAddNewItem).performClick();
        // The typed-into row is taken as the child two before the end. With 3 children that is
        // index 1.
        EditText row = (EditText) activity.itemContainer
                .getChildAt(activity.itemContainer.getChildCount() - 2).findViewById(R.id.editText);
        row.setText("HotelWiFi");
        activity.findViewById(R.id.btnSave).performClick();

        // Read back from the preferences. Only membership is checked, so other saved networks do
        // not matter.
        List saved = ApplicationPrefs.getInstance(app).retriveExclusiveNetworks();
        assertTrue(saved.contains("HotelWiFi"));
    }
}
