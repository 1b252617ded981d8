/*
 * Action that asks the provisioning manager to deactivate and then returns true at once, without
 * calling the completion listener.
 */
package za.velretro.com.eventactions;

import za.velretro.com.Update.ProvisionManager;
import za.velretro.com.Util.App;

final class DeactivateAction extends BaseAction {
    public DeactivateAction(String n, Scope s, ConfigSource ds, boolean isSync) {
        super(n, s, ds, isSync);
    }

    @Override
    public final boolean execute(CompletionListener cl) {
        ProvisionManager.getInstance(App.getContext()).deactivate();
        return true;
    }
}
