/*
 * Saves the auto-connect switch to the settings store as soon as the preference changes.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.preference.Preference;

import za.velretro.com.config.SettingsManager;

final class AutoConnectPreferenceListener implements Preference.OnPreferenceChangeListener {
	final AutoConnectSettingsActivity activity;
	
	AutoConnectPreferenceListener(AutoConnectSettingsActivity owner) {
		super();
		
		activity = owner;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference pref, Object nVal) {
		Context context = activity.getApplicationContext();
		// The new value must be a Boolean; a null would throw when unboxed.
		boolean autoconnect = (Boolean) nVal;
		SettingsManager settingsMgr = SettingsManager.getInstance(context);
		settingsMgr.setAutoconnect(autoconnect);
		// Returning true lets the preference keep the new value.
		return true;
	}
}
