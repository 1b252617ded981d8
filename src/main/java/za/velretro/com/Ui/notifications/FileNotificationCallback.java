/*
 * Sink used while one config file loads: it builds keys scoped to that file's KeyScope, wraps text
 * ids, and stores each parsed notification in the owning ConfigStore.
 */
package za.velretro.com.Ui.notifications;

import java.io.File;

import za.velretro.com.config.NotificationSink;

final class FileNotificationCallback implements NotificationSink
{
	final ConfigStore owner;
	final File file;
	final KeyScope configType;

	FileNotificationCallback (ConfigStore configStore, File file, KeyScope configType)
	{
		this.owner = configStore;
		this.file = file;
		this.configType = configType;
	}

	@Override
	public final void addNotification (NotificationBuilder notification)
	{
		ResourceKey key = notification.key;
		String qualifiedName = key.qualifiedName ();
		// Tags the notification with the file's parent directory; because the map is keyed by
		// qualified name, a later notification with the same name replaces an earlier one.
		notification.tag = this.file.getParent ();
		this.owner.notifications.put (qualifiedName, notification);
	}

	@Override
	public final ResourceKey createNotificationId (String generalId)
	{
		ResourceKey key = new ResourceKey (this.configType, generalId);
		return key;
	}

	@Override
	public final MessageText createStringId (String key)
	{
		MessageText textEntry = new MessageText (key);
		return textEntry;
	}
}
