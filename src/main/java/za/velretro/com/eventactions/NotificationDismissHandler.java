/*
 * Runs when a posted notification is dismissed. The pressed button's action is mapped to an
 * ActionType, built through the factory with an empty bundle and executed at once. The owning
 * NotifyAction then reports completion to the listener it was given.
 */
package za.velretro.com.eventactions;

import android.os.Bundle;

import za.velretro.com.Ui.notifications.ButtonType;
import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;

final class NotificationDismissHandler implements DismissListener {
    NotificationDismissHandler(NotifyAction owner, CompletionListener cl) {
        this.owner = owner;
        this.completion = cl;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton btn) {
        // A null button neither runs a follow-up action nor sets the abort flag, but completion is
        // still signalled.
        if (btn != null) {
            // A button of Uninitialized type runs nothing and marks the owner aborted.
            if (btn.getType() != ButtonType.Uninitialized) {
                ActionType actionType;
                switch (btn.getAction()) {
                    // Any button action not listed below maps to DoNothing.
                    default:
                        actionType = ActionType.DoNothing;
                        break;
                    case Connect:
                        actionType = ActionType.ConnectAction;
                        break;
                    case Disconnect:
                        actionType = ActionType.DisconnectAction;
                        break;
                    case Deactivate:
                        actionType = ActionType.DeactivateAction;
                        break;
                    case Update:
                        actionType = ActionType.UpdateAction;
                        break;
                }
                // With an empty bundle the action has a null name, ANY scope, is asynchronous and
                // has no SSID, so a Connect button only uses the manager's network. The null
                // listener means the follow-up reports to no one.
                ActionFactory.create(this.owner.store, actionType, new Bundle()).execute(null);
            } else {
                this.owner.aborted = true;
            }
        }
        // Reached on every path, so whoever waits on the NotifyAction is always released after a
        // dismissal.
        this.owner.onCompleted(this.completion);
    }

    final NotifyAction owner;
    final CompletionListener completion;
}
