/*
 * Ignores its context and intent, so it works on a broadcast and when called directly with a null
 * intent. It shows NotificationsManager's pending dialog, if any, using the activity's support
 * fragment manager.
 */
package za.velretro.com.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.Ui.notifications.NotificationsManager;

/**
 * Shows the dialog notification that is waiting in NotificationsManager over the screen in front.
 */
final class DialogRequestReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    DialogRequestReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        DialogShower dialog = NotificationsManager.getInstance().getPendingDialog();
        // With no pending dialog, nothing is shown.
        if (dialog != null) {
            dialog.showDialog(activity, activity.getSupportFragmentManager());
        }
    }
}
