/*
 * Describes one roaming alert from the partner policy: the auth-method prefix it applies to, the
 * notification name, and NetworkKey exclusions added while parsing.
 */
package za.velretro.com.policy;

import java.util.LinkedList;
import java.util.List;

final class RoamingAlert {

    final RoamingPolicy roamingPolicy;
    String notificationName;
    String authPrefix;
    List excludedNetworks;

    RoamingAlert(RoamingPolicy roamingpolicy, String prefix, String notificationName1) {
        roamingPolicy = roamingpolicy;

        notificationName = null;
        authPrefix = null;
        excludedNetworks = null;
        authPrefix = prefix;
        notificationName = notificationName1;
        excludedNetworks = new LinkedList();
    }
}
