/*
 * Shows the auto-connect preference screen, sets its checkbox from ConfigManager's current setting
 * each time the activity is created, and leaves changes to AutoConnectPreferenceListener.
 */
package za.velretro.com.Ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import za.velretro.com.R;
import za.velretro.com.config.ConfigManager;

public class AutoConnectSettingsActivity extends PreferenceActivity {
	private CheckBoxPreference autoConnectCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_auto_connect);
		autoConnectCheckBox=(CheckBoxPreference) getPreferenceManager().findPreference("autoconnect_checkbox");
		// The checked state comes from ConfigManager instead of the stored preference, so the
		// checkbox matches the current configuration when the screen opens.
		autoConnectCheckBox.setChecked(ConfigManager.getInstance(getApplicationContext()).isAutoConnect());
		autoConnectCheckBox.setOnPreferenceChangeListener(new AutoConnectPreferenceListener(this));
	}
}
