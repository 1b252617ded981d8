/*
 * Holds one store record from the policy files; getPolicyIds reads its value, extra and name
 * fields to build each policyid parameter.
 */
package za.velretro.com.policy;

final class PolicyEntry {

    final CMPolicyManager policyManager;
    private String policyId;
    String policyValue;
    String policyName;
    String policyExtra;

    PolicyEntry(CMPolicyManager cmpolicymanager, String id, String value, String name, String
            extra) {
        policyManager = cmpolicymanager;
        policyId = ((null));
        policyValue = ((null));
        policyName = ((null));
        policyId = id;
        policyValue = value;
        policyName = name;
        policyExtra = extra;
    }
}
