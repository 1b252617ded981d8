package za.velretro.com.auth.gis.events;

import za.velretro.com.auth.gis.CaptchaState;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Asks for the captcha view to be closed, with the reason as a captcha state.
 */
public class CloseCaptchaEvent extends StateMachineEvent {
	private final CaptchaState captchaState;

	public CloseCaptchaEvent(CaptchaState captchaState) {
		super("CloseCaptchaEvent");
		// The state gives the reason for closing; it is stored as given, null included.
		this.captchaState = captchaState;
	}

	public CaptchaState getCaptchaState() {
		return captchaState;
	}
}
