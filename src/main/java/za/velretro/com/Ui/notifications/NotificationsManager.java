/*
 * Process-wide entry point for notifications: it loads notification definitions from config files
 * into a ConfigStore, then accepts posts by key or by builder. A post whose notification is
 * already dispatching or queued is refused, a queued copy taking the new builder; otherwise a
 * DispatchTask on a cached thread pool puts it into the PriorityNotificationQueue and starts the
 * NotificationDispatcher, which draws items through ManagerQueueAdapter. It also keeps a weak
 * reference to the dialog waiting to be shown, and pausing the dispatcher stops dialogs from
 * showing.
 */
package za.velretro.com.Ui.notifications;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.velretro.com.Ui.DialogShower;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ConfigFileKind;
import za.velretro.com.config.ConfigManager;

public final class NotificationsManager {
    private static NotificationsManager instance = null;
    static String logTag = "OMNotificationsMgr";
    private ExecutorService executor;
    /**
     * Weak, so this singleton does not keep a discarded dialog fragment alive.
     */
    private WeakReference pendingDialogRef;
    private ConfigStore configStore;
    PriorityNotificationQueue queue;
    NotificationDispatcher dispatcher;

    private NotificationsManager() {
        executor = Executors.newCachedThreadPool();
        queue = null;
        dispatcher = null;
        configStore = new ConfigStore();
        queue = new PriorityNotificationQueue();
        dispatcher = new NotificationDispatcher(executor, new ManagerQueueAdapter(this));
        return;
    }

    private void loadConfigFiles(LinkedHashMap map) {
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
            File file = (File) iterator.next();
            KeyScope configtype = (KeyScope) map.get(file);
            // LinkedHashMap iteration keeps insertion order, so files load in the order
            // discoverConfigFiles found them.
            configStore.loadFile(configtype, file);
        }
    }

    private void submitNotification(NotificationBuilder notification, DismissListener callback) {
        executor.execute(new DispatchTask(this, notification, callback));
    }

    private boolean isPending(NotificationBuilder notification) {
        // Short-circuits: a notification being dispatched counts as pending without touching the
        // queue; otherwise replaceNotification both tests for a queued copy and swaps in this
        // builder.
        return dispatcher.isDispatching(notification) || queue.replaceNotification(notification);
    }

    private void discoverConfigFiles() {

        ConfigManager configManager = ConfigManager.getInstance(App.getContext());

        File filePath;
        // Keyed by File, so if two lookups return equal paths the entry keeps its first position
        // but takes the later scope.
        LinkedHashMap list = new LinkedHashMap();

        // Add global configuration file from the client bundle
        filePath = configManager.findConfigFile(new ConfigFileKind[]{ConfigFileKind.AppBundle_OmClientConfig}, "GlobalNotifications.xml");
        if (filePath != null) {
            list.put(filePath, KeyScope.iPass);
        }

        // Add global configuration file from the profile or bundle
        filePath = configManager.findConfigFile(new ConfigFileKind[]{ConfigFileKind.AppProfile_OmConfig, ConfigFileKind.AppProfile, ConfigFileKind.AppBundle_OmConfig}, "GlobalNotifications.xml");
        if (filePath != null) {
            list.put(filePath, KeyScope.iPass);
        }

        // Add partner-level configuration file
        filePath = configManager.findConfigFile(new ConfigFileKind[]{ConfigFileKind.AppProfile_PartnerConfig, ConfigFileKind.AppProfile, ConfigFileKind.AppBundle_PartnerConfig}, "PartnerNotifications.xml");
        if (filePath != null) {
            list.put(filePath, KeyScope.Partner);
        }

        // Add customer-level configuration file
        filePath = configManager.findConfigFile(new ConfigFileKind[]{ConfigFileKind.AppProfile_Custom, ConfigFileKind.AppProfile}, "Notifications.xml");
        if (filePath != null) {
            list.put(filePath, KeyScope.Customer);
        }

        loadConfigFiles(list);

        return;
    }

    /**
     * For each name starting with PartnerNotificationsResources it opens a ResourceStore at
     * rootDir plus separator plus name, for example /cfg and PartnerNotificationsResources.xml
     * give /cfg/PartnerNotificationsResources.xml, and collects the files that store depends on;
     * other names are skipped.
     */
    public static List getDependentPartnerFiles(String rootDir, List fileNames) {
        List dependentFiles = new ArrayList();

        Iterator iterator = fileNames.iterator();
        while (iterator.hasNext()) {
            String fileName = (String) iterator.next();
            if (fileName.startsWith("PartnerNotificationsResources")) {
                String filePath = rootDir + File.separatorChar + fileName;
                ResourceStore resourceStore = new ResourceStore(null, filePath);
                List files = resourceStore.getDependentFiles();

                dependentFiles.addAll(files);
            }
        }

        return dependentFiles;
    }

    /**
     * The null check here runs without a lock; init repeats it inside its synchronized body, so
     * only one instance is created and its config files are discovered once.
     */
    public static NotificationsManager getInstance() {
        if (instance == null)
            init();

        return instance;
    }

    public static synchronized void init() {
        AppLogger.info(NotificationsManager.logTag, "Initializing notifications manager...");

        if (instance == null) {
            instance = new NotificationsManager();
            // Discovery runs after instance is assigned, still holding the lock.
            instance.discoverConfigFiles();
        }
    }

    final void setPendingDialog(DialogShower dialogshower) {
        pendingDialogRef = new WeakReference(dialogshower);
        return;
    }

    final boolean isPaused() {
        return dispatcher.isPaused();
    }

    /**
     * A key with no definition is ignored. A dispatching notification is cancelled, a queued or
     * held one is removed, and status-bar modes also get a fresh presenter whose dismiss is
     * called.
     */
    public final void dismissNotification(ResourceKey resourcekey) {
        NotificationBuilder notification = instance.configStore.get(resourcekey);
        if (notification == null)
            return;
        if (dispatcher.isDispatching(notification))
            dispatcher.cancelCurrent();
        else
            queue.removeNotification(notification);

        // Check and close status bar notifications
        switch (notification.mode) {
            case StatusBarNotification:
            case RichStatusBarNotification:
                NotificationPresenter notificationPresenter = NotificationFactory.createNotification(notification);
                if (notificationPresenter != null)
                    notificationPresenter.dismiss();

                break;
        }
    }

    public final DialogShower getPendingDialog() {
        // Null if no dialog was ever set or once the dialog has been collected.
        return (pendingDialogRef != null) ? (DialogShower) pendingDialogRef.get() : null;
    }

    public final String getResourceValue(KeyScope keyScope, String stringId) {
        return configStore.getResourceValue(keyScope, stringId);
    }

    /**
     * Pauses the dispatcher for all notifications; while paused, dialog fragments report canShow
     * as false.
     */
    public final void pauseForegroundNotifications(String type) {
        dispatcher.pause();

        return;
    }

    /**
     * Returns true only when the notification was handed to the executor; an unknown key or one
     * already pending returns false. Queueing itself happens later on an executor thread.
     */
    public final boolean postNotification(ResourceKey resourcekey, DismissListener dismisslistener) {
        boolean result = true;
        NotificationBuilder notification = instance.configStore.get(resourcekey);
        if (notification != null) {
            if (!isPending(notification)) {
                submitNotification(notification, dismisslistener);
                return result;
            }
        } else {

            AppLogger.info(NotificationsManager.logTag, "Notification with Id = " + resourcekey.qualifiedName() + " not found.");
        }
        result = false;
        return result;
    }

    public final boolean postNotification(NotificationBuilder notification, DismissListener callback) {
        boolean result;

        // A null builder returns false without touching the queue.
        if (notification != null && !isPending(notification)) {

            submitNotification(notification, callback);
            result = true;
        } else {

            result = false;
        }

        return result;

    }

    /**
     * Clears loaded definitions and reloads them from config files; items already queued keep the
     * builders they hold.
     */
    public final synchronized void reinit() {
        configStore.reset();
        AppLogger.info(NotificationsManager.logTag, "Reinitializing notifications manager...");
        instance.discoverConfigFiles();
        return;
    }

    public final void resumeForegroundNotifications(String type) {
        // Undoes pauseForegroundNotifications by resuming the dispatcher.
        dispatcher.resume();

        return;
    }
}
