/*
 * Identifies a network by name and BSSID for roaming exclusions, with the BSSID normalised through
 * FormatUtil when the key is built.
 */
package za.velretro.com.policy;

import za.velretro.com.Util.FormatUtil;
import za.velretro.com.Util.StringUtils;

final class NetworkKey {

    final RoamingPolicy roamingPolicy;
    private String networkName;
    private String omFormat;

    public NetworkKey(RoamingPolicy roamingpolicy, String networkName, String bssid) {
        roamingPolicy = roamingpolicy;
        this.networkName = networkName;
        omFormat = FormatUtil.convertToOMFormat(bssid);
    }

    // An empty BSSID in this key matches any BSSID of the same network name.
    public final boolean compareTo(NetworkKey networkKey) {
        boolean flag = false;
        // Names match ignoring case, and the BSSID test uses this key's value as the pattern, so
        // the exclusion entry must be the receiver. For example, exclusion (Cafe, empty) matches a
        // scanned (cafe, any BSSID), but the reverse call does not.
        if (networkName.compareToIgnoreCase(networkKey.networkName) == 0 && (StringUtils.isNullOrEmpty(omFormat) || networkKey.omFormat != null && omFormat.compareToIgnoreCase(networkKey.omFormat) == 0)) {
            flag = true;
        }
        return flag;
    }

    @Override
    public final String toString() {
        String name = networkName;
        String result;
        if (omFormat == null) {
            result = name;
        } else {
            result = (new StringBuilder(String.valueOf(networkName))).append(" <").append(omFormat).append(">").toString();
        }
        return result;
    }
}
