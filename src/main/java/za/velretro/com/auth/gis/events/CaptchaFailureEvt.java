package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Captcha polling failed; carries the failure code reported to the connection manager.
 */
public class CaptchaFailureEvt extends StateMachineEvent {
	/**
	 * The failure code for the connection manager, fixed once the event is built.
	 */
	private final int errorCode;

	public CaptchaFailureEvt(int errorCode) {
		super("CaptchaFailureEvt");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
