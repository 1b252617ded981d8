/*
 * Dismiss callback for the deactivation dialog: any dismissal, whatever button was pressed,
 * dispatches a new LoginEvent2 through EventManager with 4 as the second argument.
 */
package za.velretro.com.Update;

import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.dispatch.LoginEvent2;

final class DeactivationDismissListener implements DismissListener
{
    final DeactivationTask deactivationTask;

    DeactivationDismissListener(DeactivationTask task)
    {
        super();
        deactivationTask = task;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton notificationbutton)
    {
        LoginEvent2 loginevent = new LoginEvent2();
        EventManager.getInstance().dispatchEvent(loginevent, 4);
    }

}
