/*
 * Runs one round of database upkeep on a worker thread. It purges the connection, per-app and
 * per-network usage stores, consolidates the app and network stores for the current date, and then
 * records the maintenance timestamp in preferences.
 */
package za.velretro.com.broadcast;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.DateUtils;
import za.velretro.com.config.ApplicationPrefs;

final class DbMaintenanceTask implements Runnable {
    final UsageHelper usageHelper;
    final ApplicationPrefs usageSettings;

    DbMaintenanceTask(UsageHelper usageHelper, ApplicationPrefs usageSettings) {
        this.usageHelper = usageHelper;
        this.usageSettings = usageSettings;
    }

    @Override
    public final void run() {
        AppLogger.info("OM.UsageHelper", "checkDbMaintenance: purging/consolidating db");
        //purge old records
        usageHelper.connectionDb.purge(500);
        usageHelper.appUsageDb.purge(40);
        usageHelper.networkUsageDb.purge(200);

        //consolidate usage
        String date = DateUtils.getCurrentDateString();
        usageHelper.appUsageDb.consolidate(date);
        usageHelper.networkUsageDb.consolidate(date);

        // The timestamp is stamped last, so it is written only after every purge and consolidate
        // call has returned without throwing.
        usageSettings.setLastDbMaintenanceTs();
    }
}
