/*
 * Finishes a successful activation, working on the ProvisionManager reached through manager.owner.
 * For a non-bundle activation it first copies any pending activationData into SettingsManager and
 * then drops it. Next it moves the activated state forward, and a non-default bundle also starts
 * doUpdate. It ends by sending an "activation" analytics event with the profile type and launch
 * interval and, outside update mode, the profile ID dimensions. A default bundle returns right
 * after setting state 1, so no analytics are sent for it.
 */
package za.velretro.com.Update;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.analytics.AnalyticsDimension;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.sqm.ProvisioningType;

final class ActivationCompletion implements Runnable
{
    final UpdateHandler manager;
    /**
     * Decides whether activationData is applied, whether state 1 or 2 is set, and whether the
     * profile type is "bundle".
     */
    private boolean bundleActivation;

    ActivationCompletion(UpdateHandler updatehandler, boolean flag)
    {
        super();
        manager = updatehandler;
        bundleActivation = flag;
    }

    @Override
    public final void run()
    {
        String s;
        String s1;
        String s2;
        String s3;

        String profileType;
        String launchInterval;

        // If activationData is null nothing is copied, but the state and analytics steps below
        // still run.
        if (!bundleActivation)
        {
            ProvisionManager provisionmanager = manager.owner;
            if (provisionmanager.activationData != null)
            {
                SettingsManager settingsmanager = SettingsManager.getInstance(provisionmanager.context);
                s = provisionmanager.activationData.getPassword();
                s1 = provisionmanager.activationData.getUsername();
                s2 = provisionmanager.activationData.getPrefix();
                s3 = provisionmanager.activationData.getDomain();
                String s4 = provisionmanager.activationData.getCredType();
                String actvisionemail = provisionmanager.activationData.getActivationEmail();
                settingsmanager.setCredentials(s2, s1, s3, true);
                // A null password leaves the stored one in place.
                if (s != null)
                {
                    settingsmanager.setPassword(s);
                }
                // Matched case-insensitively; this path turns off account settings and creates the
                // auto-assigned accounts.
                if (!StringUtils.isNullOrEmpty(s4) && s4.equalsIgnoreCase("AutoAssigned"))
                {
                    settingsmanager.setDynamicCredData(s4, actvisionemail);
                    ApplicationPrefs.getInstance(provisionmanager.context).enableAccountSettings(false);
                    ConfigManager.getInstance(provisionmanager.context).createAutoAssignedAccounts();
                    AppLogger.info("OM.ProvisionManager", "Received AutoAssigned credentials, (CFC enabled client)");
                }
                // Cleared so a later run does not apply the same credentials again.
                provisionmanager.activationData = null;
            }
        }
        // Skipped when the state is already 2, so there is no second doUpdate; the analytics below
        // still go out.
        if (manager.owner.appState.getAppActivatedState() != 2)
        {
            if (bundleActivation)
            {
                // A default bundle stops at state 1 and returns before any analytics.
                if (manager.owner.appState.isDefaultBundle())
                {
                    manager.owner.appState.setActivatedState(1);
                    AppLogger.info("OM.ProvisionManager", "activated default profile");
                    return;
                }
                manager.owner.appState.setActivatedState(2);
                manager.owner.doUpdate();
            } else
            {
                manager.owner.appState.setActivatedState(2);
                AppLogger.info("OM.ProvisionManager", "activated successfully");
            }
        }
        ProvisionManager provisionManager = manager.owner;
        boolean flag1 = bundleActivation;
        SettingsManager settingsmanager1;
        String currentProfileID;
        settingsmanager1 = SettingsManager.getInstance(provisionManager.context);
        String s5 = settingsmanager1.getProfileID();
        // The type is "finder" whenever the two profile IDs differ, including when the settings ID
        // is null.
        profileType = flag1 ? "bundle" :
                (
                        ConfigManager.getInstance(provisionManager.context).getProfileID().equals(s5) ?
                                "regular" :
                                "finder"
                );

        launchInterval = "";
        if (flag1)
        {
            launchInterval = "0min";
        } else
        {
            long interval = System.currentTimeMillis() - settingsmanager1.getLaunchTime();
            // Each bucket is the first whose upper bound the interval does not exceed. For
            // example, 420000 ms (7 minutes) fails here and gives "10min", while exactly 300000 ms
            // or a negative interval gives "5min".
            if (interval <= 300000L) //5 mins
            {
                launchInterval = "5min";
            } else
            if (interval > 300000L && interval <= 600000L) // 10 mins
            {
                launchInterval = "10min";
            } else
            if (interval > 600000L && interval <= 1800000L) //30 mins
            {
                launchInterval = "30min";
            } else
            if (interval > 1800000L && interval <= 3600000L) //1 hour
            {
                launchInterval = "1hr";
            } else
            if (interval > 3600000L && interval <= 86400000L) // 1 day
            {
                launchInterval = "1day";
            } else
            if (interval > 86400000L && interval <= 604800000L) // 1 week
            {
                launchInterval = "1week";
            } else
            if (interval > 604800000L) // more than 1 week
            {
                launchInterval = "1week+";
            }
        }
        Analytics.sendEvent("activation", profileType, launchInterval, 1L);

        ProvisionManager provisionManager1 = manager.owner;
        // Dimensions go out only outside update mode and only when settings hold a profile ID.
        if (!provisionManager1.updateMode)
        {
            currentProfileID = SettingsManager.getInstance(provisionManager1.context).getProfileID();
            if (currentProfileID != null)
            {
                String newProfileID;
                // On a match PROFILE_FINDER is sent as an empty string; otherwise it carries the
                // config profile ID and the provision source becomes Generic.
                if (ConfigManager.getInstance(provisionManager1.context).getProfileID().equals(currentProfileID))
                {
                    newProfileID = "";
                } else {
                    newProfileID = ConfigManager.getInstance(provisionManager1.context).getProfileID();
                    provisionManager1.provisionSource = ProvisioningType.Generic;
                }
                Analytics.sendCustomDimension(AnalyticsDimension.USER_PROFILE_ID.index(), currentProfileID);
                Analytics.sendCustomDimension(AnalyticsDimension.PROFILE_FINDER.index(), newProfileID);
            }
        }
    }
}
