package za.velretro.com.Ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.config.SettingsManager;

/**
 * A {@code PreferenceActivity} that presents the application's network
 * settings as a single list.
 */
public class SettingsPreferenceActivity extends PreferenceActivity {

    /**
     * cached notification preference, updated with the saved state on resume
     */
    private Preference notificationPreference;

    /**
     * Produces a formatted summary with {@link Resources} parameter value
     *
     * @param format The format string of the summary
     * @param val The value of the resource to apply over the formatted string
     * @return String with formatted summary
     */
    private static String formatSummary(String format, String val){
        // The format string must take exactly one string argument, such as "%s". If it has more
        // placeholders, String.format throws; if it has none, val is dropped.
        return String.format(format, val);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All preferences are built in code on this one screen, so this activity uses no
        // preference XML.
        PreferenceScreen rootScreen = this.getPreferenceManager().createPreferenceScreen(this);

        // Set up Network category
        PreferenceCategory networkCategory = new PreferenceCategory(this);
        networkCategory.setTitle(R.string.settings_category_network);
        rootScreen.addPreference(networkCategory);

        // Setup network notification preference. Use SwitchPreference if running API >= 14 and
        // CheckBoxPreference otherwise.
        Preference showScanResults;
        // This SDK check must give the same result as the one in onResume, because onResume casts
        // notificationPreference to the same class chosen here.
        if (App.getAndroidSdkVersion() >= 14) {
            showScanResults = new SwitchPreference(this);
        } else {
            showScanResults = new CheckBoxPreference(this);
        }

        // This key is also looked up by findPreference below. It is the name the persisted value
        // is stored under, so the two strings must stay identical.
        showScanResults.setKey("notifications_preference");
        // Configure network notification preference.
        showScanResults.setTitle(R.string.settings_network_notifications);

        // The network name is read once and reused in both summaries below.
        Resources res = this.getResources();
        String network_name = res.getString(R.string.entity_name);
        String networks_notif_summary = res.getString(R.string.settings_network_notifications_summary);
        // The summary is built from a resource format with the network name inserted into it.
        showScanResults.setSummary(formatSummary(networks_notif_summary, network_name));

        rootScreen.addPreference(showScanResults);

        // Add Manual Network Login preference.
        PreferenceScreen manualLoginScreen = this.getPreferenceManager().createPreferenceScreen(this);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // setClass below sets an explicit component, so this intent always opens
        // ManualNetworkLoginActivity in this package.
        intent.setPackage(this.getPackageName());
        intent.setClass(this, ManualNetworkLoginActivity.class);
        // With an intent attached, tapping this screen starts the activity instead of opening a
        // nested preference screen.
        manualLoginScreen.setIntent(intent);
        manualLoginScreen.setTitle(R.string.settings_network_manual_login);

        String networks_manual_login = res.getString(R.string.settings_networks_manual_login_summary);
        manualLoginScreen.setSummary(formatSummary(networks_manual_login, network_name));

        rootScreen.addPreference(manualLoginScreen);

        // Set this object as the root screen and bind it to the activity.
        this.setPreferenceScreen(rootScreen);

        // Keep a reference to the notification preference and listen for its changes
        Preference pref = this.getPreferenceManager().findPreference("notifications_preference");
        // findPreference only finds the preference once setPreferenceScreen has run. It returns
        // null if the key differs from the one set above, and then the next line throws.
        notificationPreference = pref;
        // Changes to the switch or checkbox are handled by NotificationPreferenceListener.
        pref.setOnPreferenceChangeListener(new NotificationPreferenceListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        // The shown checked state is reset from SettingsManager on every resume, so the UI follows
        // the stored setting even if it changed elsewhere.
        super.onResume();

        // load notification enable state from the saved preferences
        boolean preferenceState = SettingsManager.getInstance(this.getApplicationContext()).getScanNotificationEnableState();
        // Set the preference in the UI.
        if (App.getAndroidSdkVersion() >= 14) {
            ((SwitchPreference) this.notificationPreference).setChecked(preferenceState);
        } else {
            ((CheckBoxPreference) this.notificationPreference).setChecked(preferenceState);
        }
    }
}
