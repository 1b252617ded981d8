/*
 * Runs ProvisionManager.loadFromBundle on its own thread, with the migrator's context;
 * DataMigrator.startBundleLoad starts it.
 */
package za.velretro.com.Util;

import za.velretro.com.Update.ProvisionManager;

final class BundleLoadRunnable implements Runnable {

	final DataMigrator migrator;

	BundleLoadRunnable(DataMigrator migrator) {
		this.migrator = migrator;

	}

	@Override
	public final void run() {
		ProvisionManager provisionManager = ProvisionManager.getInstance(this.migrator.context);
		provisionManager.loadFromBundle();
	}
}
