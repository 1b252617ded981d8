package za.velretro.com.Ui.notifications;

import java.util.Iterator;
import java.util.List;

/**
 * Factory class for objects that are used to persist and retrieve user choices for notifications.
 */
final class NotificationChoices
{

	static PreferenceStore storeFor(String keyScope)
	{
		boolean isSupported = false;
		// Only these two names get a store. Any other name, or null, returns null, and a caller
		// that calls save on the result would throw.
		if (keyScope != null && (keyScope.compareTo("DonotAskAgainStore") == 0 || keyScope.compareTo("AgreementsStore") == 0))
		{
			isSupported = true;
		}
		
		return (isSupported) ? new PreferenceStore(keyScope) : null;
	}

	/**
	 * Looks up the value of the key in the preferences, and finds the corresponding button in NotificationBuilder.
	 * 
	 * The agreements store is checked first; the first stored type that is not Uninitialized is used.
	 * 
	 * @return null if the stored choice does not exist in the builder.
	 */
	static NotificationButton getStoredChoice(NotificationBuilder notification)
	{
		ResourceKey key;
		ButtonType type = ButtonType.Uninitialized;
		ButtonType defaultType = ButtonType.Uninitialized;
		NotificationButton choice = null;
		
		// Order matters: a stored agreement choice takes precedence over a "don't ask again"
		// choice.
		PreferenceStore[] prefs = { new PreferenceStore("AgreementsStore"), new PreferenceStore("DonotAskAgainStore") };
		
		for (PreferenceStore pref : prefs)
		{
			key = notification.key;
			// A missing key reads as "Uninitialized". A stored string that is not a ButtonType
			// constant makes valueOf throw.
			type = ButtonType.valueOf(pref.getPreferences().getString(key.qualifiedName(), defaultType.toString()));
			// Stops at the first store holding a real choice. If neither does, type stays
			// Uninitialized and no button is matched.
			if (defaultType != type)
				break;
		}
		
		if (ButtonType.Uninitialized != type)
		{
			List buttons = NotificationBuilder.copyList(notification.buttons);
			for (Iterator it = buttons.iterator(); it.hasNext(); )
			{
				NotificationButton button = (NotificationButton) it.next();
				// The first button whose type matches is returned. Buttons of the same type after
				// it can never be chosen.
				if (button.getType() == type)
				{
					choice = button;
					break;
				}
			}
		}

		return choice;
	}

}
