/*
 * Files each store record from the policy parser into CMPolicyManager's map keyed by auth prefix,
 * so a repeated prefix replaces the earlier record.
 */
package za.velretro.com.policy;

import za.velretro.com.config.StoreInfoListener;

final class PolicyStoreCallback implements StoreInfoListener {

    final CMPolicyManager policyManager;

    PolicyStoreCallback(CMPolicyManager cmpolicymanager) {
        policyManager = cmpolicymanager;
    }

    @Override
    public final void addStoreInfo(String authPrefix, String providerType, String exclusiveStatus, String networkName) {
        policyManager.polices.put(authPrefix, new PolicyEntry(policyManager, authPrefix, providerType, networkName, exclusiveStatus));
    }
}
