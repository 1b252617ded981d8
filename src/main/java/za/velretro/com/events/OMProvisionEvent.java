/*
 * Event reporting a provisioning operation's state and its ActivationStatus result, along with a
 * flag for persistent Wi-Fi scanning; all three are set once in the constructor and only read
 * afterwards.
 */
package za.velretro.com.events;

import za.velretro.com.Update.ActivationStatus;
import za.velretro.com.Update.ProvisionState;

public class OMProvisionEvent extends OMEvent {

	private ProvisionState operationState;
	private ActivationStatus result;
	private boolean persistentWifiScan;

	public OMProvisionEvent(ProvisionState opState, ActivationStatus res, boolean persist) {
		operationState = opState;
		result = res;
		persistentWifiScan = persist;
	}

	// Event getters

	public ProvisionState getOperationState () {
		return operationState;
	}

	public ActivationStatus getResult () {
		return result;
	}

	public boolean isPersistentWifiScan() {
		return persistentWifiScan;
	}
}
