/*
 * Implements ProvisionCallback with an empty onProvisionCallback for subclasses to override. A
 * helper counts provisioning as successful only when the state is PROVISION_COMPLETED and
 * activation is SUCCESS.
 */
package za.velretro.com;

import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionState;
import za.velretro.com.events.OMProvisionEvent;
import za.velretro.com.bus2.ProvisionReceiver;
import za.velretro.com.bus2.ProvisionCallback;

public class ProvisionCallbackAdapter implements ProvisionCallback {
	
	/**
	 * Each adapter instance gets its own public ProvisionReceiver.
	 */
	public ProvisionReceiver provisionCallbacks = new ProvisionReceiver();
	protected boolean isProvisionSuccessful(ProvisionState	provisionState,
											ActivationStatus activationStatus) {
		return (provisionState == ProvisionState.PROVISION_COMPLETED) 
				&&
		       (activationStatus == ActivationStatus.SUCCESS);
	}
	
	@Override
	public void onProvisionCallback(OMProvisionEvent event) {
			
	}
}
