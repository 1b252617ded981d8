/*
 * Routes pre-login events to the roaming policy, which may post an alert. The boolean it returns
 * is ignored, because an accepted alert broadcasts the login event itself.
 */
package za.velretro.com.policy;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMPreLoginEvent;

final class PreLoginListener extends EventReceiver {

    final CMPolicyManager policyManager;

    PreLoginListener(CMPolicyManager cmpolicymanager) {
        super();
        policyManager = cmpolicymanager;
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMPreLoginEvent) event);
    }

    public final void onEvent(OMPreLoginEvent omPreLoginEvent) {
        if (omPreLoginEvent != null) {
            policyManager.roamingPolicy.processPreloginEvent(omPreLoginEvent);
        }
    }
}
