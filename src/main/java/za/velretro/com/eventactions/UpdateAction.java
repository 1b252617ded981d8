/*
 * Action that asks the provisioning manager to run an update and then returns true at once,
 * without calling the completion listener.
 */
package za.velretro.com.eventactions;

import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Util.App;

final class UpdateAction extends BaseAction {
    public UpdateAction(String n, Scope s, ConfigSource ds, boolean isSync) {
        super(n, s, ds, isSync);
    }

    @Override
    public final boolean execute(CompletionListener cl) {
        ProvisionManager.getInstance(App.getContext()).doUpdate();
        return true;
    }
}
