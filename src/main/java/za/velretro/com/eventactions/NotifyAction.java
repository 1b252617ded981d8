/*
 * Action that posts a notification named by a resource key and completes only when the user
 * dismisses it, through NotificationDismissHandler. The key's scope follows the config source.
 */
package za.velretro.com.eventactions;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Ui.notifications.KeyScope;
import za.velretro.com.Ui.notifications.NotificationsManager;
import za.velretro.com.Ui.notifications.ResourceKey;

final class NotifyAction extends BaseAction {

    NotifyAction(String n, Scope s, ConfigSource ds, boolean isSync, String notificationId) {
        super(n, s, ds, isSync);
        KeyScope keyScope;
        // The default label falls through to iPass, so any source not listed gets the iPass key
        // scope.
        switch (ds) {
            default:
            case iPass:
                keyScope = KeyScope.iPass;
                break;
            case Customer:
                keyScope = KeyScope.Customer;
                break;
            case Partner:
                keyScope = KeyScope.Partner;
                break;
        }
        this.notification = new ResourceKey(keyScope, notificationId);
    }

    // Returns false once the notification is posted; completion is reported when it is dismissed.
    @Override
    public final boolean execute(CompletionListener cl) {
        boolean illegalState = false;
        try {
            // Cleared before each post so that an abort from an earlier dismissal does not carry
            // over into this run.
            this.aborted = false;
            illegalState = NotificationsManager.getInstance().postNotification(this.notification,
                    new NotificationDismissHandler(this, cl));
        } catch (Exception ex) {
            AppLogger.error(logTag, ex.toString());
            ex.printStackTrace();
        }
        // If postNotification throws, illegalState stays false and true is returned.
        return !illegalState;
    }

    final ResourceKey notification;
    private static String logTag = "OMEventActionMgr.NotifyAction";
}
