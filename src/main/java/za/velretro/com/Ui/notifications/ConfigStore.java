package za.velretro.com.Ui.notifications;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.NotificationConfigParser;

/**
 * Holds the notifications read from the config files, keyed by qualified name, and the resource
 * store of each scope that their texts are resolved from.
 */
final class ConfigStore
{
	private static String logTag = "OMNotificationsMgr.ConfigStore";

	Map notifications = new HashMap();
	private Map stores = new HashMap();

	/**
	 * Reads the notifications of one file. Their texts come from the resource file beside it, for
	 * example PartnerNotificationsResources-fr-FR.xml for PartnerNotifications.xml, falling back
	 * to the en-US file for missing strings.
	 */
	final void loadFile(KeyScope scope, File file)
	{
		String path = file.getPath();
		// For example, /x/PartnerNotifications.xml gives /x/PartnerNotificationsResources. The
		// path needs a dot, or substring throws.
		String resources = path.substring(0, path.lastIndexOf('.')) + "Resources";
		ResourceStore store = new ResourceStore(Locale.getDefault(),
				ConfigManager.getInstance(App.getContext()).getLocalizedResource(resources));
		store.setFallback(new ResourceStore(Locale.US, resources + "-en-US.xml"));
		// There is one store per scope, so loading the same scope again replaces its store.
		stores.put(scope, store);

		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			new NotificationConfigParser(new FileNotificationCallback(this, file, scope)).readXML(in);
			in.close();
		}
		catch (IOException e)
		{
			AppLogger.e(logTag, "Cannot read " + path + ": " + e.getMessage());
		}
		// The notifications just read are the ones without a store yet.
		for (Iterator it = notifications.values().iterator(); it.hasNext();)
		{
			NotificationBuilder notification = (NotificationBuilder) it.next();
			// Notifications from earlier files already have a store, so each keeps the store of
			// the file it came from.
			if (notification.store == null)
				notification.store = store;
		}
	}

	final NotificationBuilder get(ResourceKey key)
	{
		return (NotificationBuilder) notifications.get(key.qualifiedName());
	}

	/**
	 * Returns null when the scope has no store or the store and its fallback lack the string.
	 */
	final String getResourceValue(KeyScope scope, String id)
	{
		ResourceStore store = (ResourceStore) stores.get(scope);
		ResourceEntry entry = (store != null) ? store.getEntry(id) : null;
		// The entry must carry exactly the id asked for. An entry under another key counts as
		// missing.
		return (entry != null && id.equals(entry.key)) ? entry.resolveValue() : null;
	}

	final void reset()
	{
		// Both maps are cleared so the next loadFile starts with no notifications and no stores.
		notifications.clear();
		stores.clear();
	}
}
