package za.velretro.com.Ui;

import android.preference.Preference;

import za.velretro.com.config.SettingsManager;

/**
 * Saves the network notifications switch to SettingsManager as soon as the preference changes.
 */
final class NotificationPreferenceListener implements Preference.OnPreferenceChangeListener {
	final SettingsPreferenceActivity activity;

	NotificationPreferenceListener(SettingsPreferenceActivity owner) {
		activity = owner;
	}

	@Override
	public final boolean onPreferenceChange(Preference pref, Object nVal) {
		// nVal is cast to Boolean, so this listener only fits a two-state preference. The value is
		// saved before the preference keeps it.
		SettingsManager.getInstance(activity.getApplicationContext()).setScanNotificationEnableState((Boolean) nVal);
		// Returning true lets the preference keep the new value.
		return true;
	}
}
