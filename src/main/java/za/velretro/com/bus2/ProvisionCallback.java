/*
 * The single hook through which ProvisionReceiver hands on each non-null provisioning event.
 */
package za.velretro.com.bus2;

import za.velretro.com.events.OMProvisionEvent;

public interface ProvisionCallback {
    void onProvisionCallback(OMProvisionEvent provisionEvent);
}
