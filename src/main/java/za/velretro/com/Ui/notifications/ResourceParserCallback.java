/*
 * Parser callback that turns each reported resource into an entry in the owning store's map.
 */
package za.velretro.com.Ui.notifications;

import za.velretro.com.config.ResourceListener;

/**
 * Used for updating a resource store with data.
 */

final class ResourceParserCallback implements ResourceListener
{
	final ResourceStore resourceStore;
	
	ResourceParserCallback(ResourceStore store)
	{
		this.resourceStore = store;
	}
	
	@Override
	public final void addResource(String key, ResourceType type, String value)
	{
		ResourceEntry e = new ResourceEntry(resourceStore, key, type, value);
		// Keyed by the raw key; a repeated key replaces the earlier entry.
		resourceStore.entries.put(e.key, e);
	}
}
