package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Login failed; carries the failure code reported to the connection manager.
 */
public class AuthFailureEvt extends StateMachineEvent {
	/**
	 * The failure code for the connection manager, fixed once the event is built.
	 */
	private final int errorCode;

	public AuthFailureEvt(int errorCode) {
		super("AuthFailureEvt");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
