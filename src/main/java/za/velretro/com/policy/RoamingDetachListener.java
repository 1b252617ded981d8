/*
 * Dismisses the active roaming alert when an event of the class given at construction arrives;
 * RoamingPolicy attaches it for ConnectedEvent.
 */
package za.velretro.com.policy;

import za.velretro.com.dispatch.Event;
import za.velretro.com.dispatch.EventListener;

final class RoamingDetachListener extends EventListener {

    final RoamingPolicy roamingPolicy;

    RoamingDetachListener(RoamingPolicy roamingpolicy, Class class1) {
        super(class1);
        roamingPolicy = roamingpolicy;
    }

    @Override
    public final void onEvent(Event event) {
        roamingPolicy.dismissRoamingAlert();
    }
}
