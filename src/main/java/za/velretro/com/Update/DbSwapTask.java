/*
 * Puts a newly downloaded configuration into use. The record store and blacklist-network instances
 * are swapped only when their flags are set, while ConfigManager is swapped on every run. The
 * caches and managers that follow are then cleared or reinitialized. Last, it stamps the update
 * time and sends an "Activated" record that pairs the new profile ID and version with the owner's
 * pin and profileVersion.
 */
package za.velretro.com.Update;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.blacklist.BlacklistNetworkHelper;
import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.config.BlacklistNetworkStore;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.IconCache;
import za.velretro.com.config.IpassNwListStore;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.eventactions.EventActionsManager;
import za.velretro.com.networkassess.NetworkAssessHelper;
import za.velretro.com.policy.CMPolicyManager;

final class DbSwapTask implements Runnable
{
    final UpdateHandler manager;
    private boolean swapBlacklistDb;
    private boolean swapDb;

    DbSwapTask(UpdateHandler updatehandler, boolean flag, boolean flag1)
    {
        super();
        manager = updatehandler;
        swapDb = flag;
        swapBlacklistDb = flag1;
    }

    @Override
    public final void run()
    {
        // Only swapDb is logged here; the blacklist swap logs its own line below.
        AppLogger.info("OM.ProvisionManager", String.format("swapDbConfig: swapDb=%s", new Object[] {
                Boolean.valueOf(swapDb)
        }));
        if (swapDb)
        {
            RecordStore.swapInstances(manager.owner.context);
        }
        if (swapBlacklistDb)
        {
            AppLogger.info("OM.ProvisionManager","Swap BlacklistNetwork DB");
            BlacklistNetworkHelper.swapInstances(manager.owner.context);
        }
        // Runs on every path, even when neither flag is set.
        ConfigManager.swapInstances(manager.owner.context);
        IpassNwListStore.getInstance(manager.owner.context).clearCache();
        BlacklistNetworkStore.getInstance(manager.owner.context).clearCache();
        IconCache.getInstance().flush();
        NotificationsManager.getInstance().reinit();
        EventActionsManager.getInstance().reinit();
        CMPolicyManager.getInstance().reinit();
        NetworkAssessHelper.getInstance().setConfig();

        manager.owner.appState.setLastUpdate();

        // Read after the swap, so the record reports the configuration now in use.
        ConfigManager configmanager = ConfigManager.getInstance(manager.owner.context);
        String profileID = configmanager.getProfileID();
        String profileVersion = configmanager.getProfileVersion();

        manager.owner.sendActivationRecord(profileID, profileVersion, manager.owner.pin, manager.owner.profileVersion, "Activated");
    }

}
