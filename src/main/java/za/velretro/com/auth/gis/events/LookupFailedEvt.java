package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Lookup ended without a login point; carries the failure code reported to the connection manager.
 */
public class LookupFailedEvt extends StateMachineEvent {
	/**
	 * The failure code for the connection manager, fixed once the event is built.
	 */
	private final int errorCode;

	public LookupFailedEvt(int errorCode) {
		super("LookupFailedEvt");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
