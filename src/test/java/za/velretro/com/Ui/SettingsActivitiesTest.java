/*
 * Checks two preference screens. For each, the test builds the activity, finds a preference by key
 * and calls its change listener directly with a Boolean. It then reads the stored value back
 * through the ConfigManager or SettingsManager singleton. Calling the listener, instead of
 * clicking, does not persist the preference itself, so the asserted values come only from what the
 * listener writes.
 */
package za.velretro.com.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivitiesTest {
    /** The menu's auto-connect and settings screens write what the connection engine reads. */
    @Test
    public void preferencesChangeTheSettingsTheEngineReads() {
        Context app = RuntimeEnvironment.getApplication();
        AutoConnectSettingsActivity autoConnect = Robolectric.buildActivity(AutoConnectSettingsActivity.class,
                new Intent(app, AutoConnectSettingsActivity.class)).setup().get();
        Preference box = autoConnect.getPreferenceManager().findPreference("autoconnect_checkbox");
        // A true return means the listener accepts the value. The FALSE write is read back through
        // ConfigManager, and the later TRUE write through SettingsManager, so both readers of the
        // auto-connect flag are checked.
        assertTrue(box.getOnPreferenceChangeListener().onPreferenceChange(box, Boolean.FALSE));
        assertFalse(ConfigManager.getInstance(app).isAutoConnect());
        box.getOnPreferenceChangeListener().onPreferenceChange(box, Boolean.TRUE);
        assertTrue(SettingsManager.getInstance(app).isAutoconnect());

        SettingsPreferenceActivity settings = Robolectric.buildActivity(SettingsPreferenceActivity.class,
                new Intent(app, SettingsPreferenceActivity.class)).setup().get();
        Preference notifications = settings.getPreferenceManager().findPreference("notifications_preference");
        // The listener must accept FALSE here too, and the scan-notification state is read from
        // SettingsManager, not from the preference.
        assertTrue(notifications.getOnPreferenceChangeListener().onPreferenceChange(notifications, Boolean.FALSE));
        assertFalse(SettingsManager.getInstance(app).getScanNotificationEnableState());
    }
}
