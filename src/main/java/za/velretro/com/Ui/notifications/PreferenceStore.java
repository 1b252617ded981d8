package za.velretro.com.Ui.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import za.velretro.com.Util.App;

/**
 * A simple data store for notification preferences.
 */

final class PreferenceStore
{
	private String prefsName = null;
	
	/**
	 * Stores the provided name, and does not do any validation.
	 */
	PreferenceStore(String name)
	{
		this.prefsName = name;
	}
	
	final SharedPreferences getPreferences()
	{
		// Each call fetches the preferences by name, so stores with the same name share the same
		// data.
		return App.getContext().getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Saves a preference. This method uses the key to identify the notification object in the preferences,
	 * and stores the type of the chosen button as a string.
	 * 
	 * The button is looked up again on the notification object when the notification is shown a second time.
	 * Refer to the getStoredChoice method.
	 * 
	 * @return false if no choice was given or the commit failed.
	 */
	final boolean save(ResourceKey key, NotificationButton choice)
	{
		boolean saved = false;
		
		if (choice != null)
		{
			SharedPreferences prefs = getPreferences();
			SharedPreferences.Editor edit = prefs.edit();
			// Stored under the scope-qualified key as the enum name, which getStoredChoice turns
			// back with valueOf.
			edit.putString(key.qualifiedName(), choice.getType().toString());
			// commit writes synchronously and reports success, which becomes the return value.
			saved = edit.commit();
		}
		
		return saved;
	}
	
}
