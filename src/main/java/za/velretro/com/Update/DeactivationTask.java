/*
 * Deactivates the client by erasing its local data and then telling the user. Network records are
 * deleted and the network list cache cleared. Then the Profile, databases and shared_prefs app
 * directories are deleted one by one, the app-state, settings and password preferences are
 * cleared, and the activated state is reset to 0. Last, it posts a dialog whose dismissal, through
 * DeactivationDismissListener, dispatches a login event.
 */
package za.velretro.com.Update;

import za.velretro.com.R;
import za.velretro.com.Util.AppFile;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.Message2;
import za.velretro.com.Ui.notifications.NotificationBuilder;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.Ui.notifications.NotificationMode;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;
import za.velretro.com.blacklist.RecordStore;
import za.velretro.com.config.IpassNwListStore;
import za.velretro.com.config.PasswordPref;
import za.velretro.com.config.SettingsManager;

final class DeactivationTask implements Runnable
{
    final UpdateHandler manager;

    private DeactivationTask(UpdateHandler updatehandler)
    {
        super();
        manager = updatehandler;
    }

    /**
     * The byte argument is ignored; it only gives a package-visible way to reach the private
     * constructor.
     */
    DeactivationTask(UpdateHandler updatehandler, byte byte0)
    {
        this(updatehandler);
    }

    @Override
    public final void run()
    {
        AppLogger.info("OM.ProvisionManager", "deactivation - start");
        AppLogger.info("OM.ProvisionManager", "clearing network records/cache");
        RecordStore.getInstance(manager.owner.context).delete();
        IpassNwListStore.getInstance(manager.owner.context).clearCache();
        // Names passed to Context.getDir, which resolves each one to a private app directory and
        // creates it if it is missing before it is deleted.
        String as[] = {
                "Profile", "databases", "shared_prefs"
        };
        int i = as.length;
        for (int j = 0; j < i; j++)
        {
            String s1 = as[j];
            try
            {
                AppFile appfile = new AppFile(manager.owner.context.getDir(s1, 0).toString());
                // A failed delete is logged and the loop moves on to the next directory.
                if (!appfile.delete())
                {
                    AppLogger.error("OM.ProvisionManager", new Object[] {
                            String.format("failed to delete directory - %s", new Object[] {
                                    s1
                            })
                    });
                } else
                {
                    AppLogger.info("OM.ProvisionManager", new Object[] {
                            String.format("deleted directory - %s", new Object[] {
                                    s1
                            })
                    });
                }
            }
            catch (Exception exception1)
            {
                exception1.printStackTrace();
                AppLogger.error("OM.ProvisionManager", new Object[] {
                        (new StringBuilder()).append("Error deleting directory - ").append(s1).toString()
                });
            }
        }

        AppLogger.info("OM.ProvisionManager", "clearing preferences");
        manager.owner.appState.clearPrefs();
        manager.owner.appState.cleanExclusiveNetwork();
        SettingsManager.getInstance(manager.owner.context).clearPrefs();
        PasswordPref.getInstance(manager.owner.context).clearPrefs();
        // 0 sits below the 1 (default profile) and 2 (activated) that ActivationCompletion sets.
        manager.owner.appState.setActivatedState(0);
        // A dialog with a single Accept button, with its text taken from string resources.
        NotificationBuilder notificationbuilder = (new NotificationBuilder(new ResourceKey("Client_Deactivated"), NotificationMode.Dialog)).addMessage(new Message2(R.string.client_deactivated, new Object[0])).addButton(new NotificationButton(ButtonType.Accept, R.string.Ok));
        Object obj = new DeactivationDismissListener(this);
        NotificationsManager.getInstance().postNotification(notificationbuilder, ((DismissListener) (obj)));
        AppLogger.info("OM.ProvisionManager", "deactivation - end");
    }
}
