/*
 * Routes pre-connect events from the bus through the roaming policy before a connection may
 * continue.
 */
package za.velretro.com.policy;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMPreConnectEvent;

final class PreConnectListener extends EventReceiver {

    final CMPolicyManager policyManager;

    PreConnectListener(CMPolicyManager cmpolicymanager) {
        super();
        policyManager = cmpolicymanager;
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMPreConnectEvent) event);
    }

    public final void onEvent(OMPreConnectEvent preConnectEvent) {
        if (preConnectEvent != null) {
            PolicyProceedListener policyProceedListener = new PolicyProceedListener(policyManager);
            // True means no alert was posted, either because the network is not roaming or because
            // posting failed, so the connect proceeds now. False leaves the decision to the
            // alert's buttons, which continue through PolicyProceedListener.
            if (policyManager.roamingPolicy.processPreconnectEvent(preConnectEvent, policyProceedListener)) {
                CMPolicyManager.proceedConnect(preConnectEvent.getWifiNetwork(), preConnectEvent.getConnectionMode());
            }
        }
    }
}
