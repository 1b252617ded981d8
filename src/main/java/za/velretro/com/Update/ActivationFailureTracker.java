/*
 * Logs the failure and sends an "activation"/"failed" analytics event labelled with the stored
 * profile ID; in update mode it neither logs nor sends anything.
 */
package za.velretro.com.Update;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.config.SettingsManager;

final class ActivationFailureTracker implements Runnable
{
    final UpdateHandler manager;

    private ActivationFailureTracker(UpdateHandler updatehandler)
    {
        super();
        manager = updatehandler;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ActivationFailureTracker(UpdateHandler updatehandler, byte byte0)
    {
        this(updatehandler);
    }

    @Override
    public final void run()
    {

        ProvisionManager provisionmanager = manager.owner;
        if (!provisionmanager.updateMode)
        {
            AppLogger.info("OM.ProvisionManager","track activation Error");
            Analytics.sendEvent("activation", "failed", SettingsManager.getInstance(provisionmanager.context).getProfileID(), 1L);
        }
    }

}
