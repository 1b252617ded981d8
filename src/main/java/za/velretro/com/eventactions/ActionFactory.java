/*
 * Builds a concrete BaseAction from an ActionType and a config Bundle. The name, scope, SSID and
 * synchronous flag are read from the bundle once, and the type then selects the constructor that
 * receives them.
 */
package za.velretro.com.eventactions;

import android.os.Bundle;

import za.velretro.com.Util.StringUtils;

final class ActionFactory {
    static BaseAction create(ConfigSource datastore, ActionType actionType, Bundle cfg) {
        BaseAction action = null;

        // Bundle.getBoolean returns false when the key is absent, so an action is asynchronous
        // unless the config says otherwise.
        boolean isSync = cfg.getBoolean("IsSynchronous");
        String actionName = cfg.getString("name");
        String scopeCfg = cfg.getString("scope"),
                ssid = cfg.getString("ssid");

        // A missing scope becomes ANY, while an unknown scope name makes Scope.valueOf throw
        // IllegalArgumentException.
        Scope scope = scopeCfg != null ? Scope.valueOf(scopeCfg) : Scope.ANY;

        switch (actionType) {

            case DoNothing: {
                action = new DoNothingAction(actionName, scope, datastore, isSync);
                break;
            }

            case ConnectAction: {
                action = new ConnectAction(actionName, scope, datastore, isSync, ssid);
                break;
            }

            case DisconnectAction: {
                action = new DisconnectAction(actionName, scope, datastore, isSync);
                break;
            }

            case NotifyAction: {
                String uid = cfg.getString("NotificationId");
                // A notify entry without a notification id still yields an action, a synchronous
                // DoNothingAction, so the event keeps a harmless entry.
                if (StringUtils.isNullOrEmpty(uid)) {
                    action = new DoNothingAction(actionName, scope, datastore, true);
                    break;
                }
                action = new NotifyAction(actionName, scope, datastore, cfg.getBoolean("IsSynchronous", false), uid);
                break;
            }

            case UpdateAction: {
                action = new UpdateAction(actionName, scope, datastore, isSync);
                break;
            }
            case DeactivateAction: {
                action = new DeactivateAction(actionName, scope, datastore, isSync);
                break;
            }
        }
        // Uninitialized matches no case, so null is returned, and StoreActionAdder drops null
        // results.
        return action;
    }
}
