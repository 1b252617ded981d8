/*
 * Receives parser callbacks while RoamingPolicy loads its policy file, and writes alerts,
 * exclusions and the enabled flag into that policy.
 */
package za.velretro.com.policy;

import za.velretro.com.config.AlertListener;

final class RoamingConfigCallback implements AlertListener {

    final RoamingPolicy roamingPolicy;

    RoamingConfigCallback(RoamingPolicy roamingPolicy1) {
        roamingPolicy = roamingPolicy1;
    }

    @Override
    public final void addAlert(String prefix, String alertName) {
        RoamingAlert roamingAlert = new RoamingAlert(roamingPolicy, prefix, alertName);
        roamingPolicy.alerts.put(prefix, roamingAlert);
    }

    @Override
    public final void enableAlerts(boolean flag) {
        roamingPolicy.alertsEnabled = flag;
    }

    @Override
    public final void exludeNetwork(String prefix, String networkName, String bSSID) {
        // An exclusion is kept only if an alert with exactly this prefix was added earlier in the
        // parse; otherwise it is dropped.
        RoamingAlert roamingAlert = (RoamingAlert) roamingPolicy.alerts.get(prefix);
        if (roamingAlert != null) {
            NetworkKey networkKey = new NetworkKey(roamingPolicy, networkName, bSSID);
            roamingAlert.excludedNetworks.add(networkKey);
        }
    }
}
