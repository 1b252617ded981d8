/*
 * Continues a pre-connect after a roaming alert is accepted: the network goes through event
 * actions and, if they don't handle it, a proceed-connect broadcast.
 */
package za.velretro.com.policy;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

final class PolicyProceedListener implements ProceedConnectCallback {

    final CMPolicyManager policyManager;

    PolicyProceedListener(CMPolicyManager cmpolicymanager) {
        policyManager = cmpolicymanager;
    }

    @Override
    public final void proceedConnect(WiFiNetwork wiFiNetwork, ConnectionOrigin connectionOrigin) {
        CMPolicyManager.proceedConnect(wiFiNetwork, connectionOrigin);
    }
}
