/*
 * Runs awaitAccurisRegistration on the ProvisionManager with the given configuration. When it
 * reports already registered or registration successful, the task resets the state machine to
 * IDLE, broadcasts PROVISION_COMPLETED with SUCCESS and calls finishActivation(true). Any other
 * status leaves the state and intents untouched here.
 */
package za.velretro.com.Update;

import za.velretro.com.config.ConfigManager;

final class ProvisionTask implements Runnable {
    final ProvisionManager owner;
    final ConfigManager settings;

    ProvisionTask(ProvisionManager owner2, ConfigManager configManager) {
        this.owner = owner2;
        this.settings = configManager;
    }

    @Override
    public final void run() {
        ProvisionStatus spr = this.owner.awaitAccurisRegistration(this.settings);
        if (spr == ProvisionStatus.STATUS_ACCURIS_ALREADY_REGISTERED || spr == ProvisionStatus.STATUS_ACCURIS_REGISTRATION_SUCCESSFUL) {
            this.owner.stateMachine.setState(UpdateState.IDLE);
            this.owner.sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ActivationStatus.SUCCESS);
            this.owner.finishActivation(true);
        }
    }
}
