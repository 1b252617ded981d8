package za.velretro.com.auth.gis.events;

import za.velretro.com.auth.gis.payload.CaptchaPayload;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * The gateway asks for a captcha at the given URL; subclasses replace the payload with their own.
 */
public class CaptchaLaunchEvt extends StateMachineEvent {
	/**
	 * Kept apart from the payload, so it survives when a subclass replaces the payload.
	 */
	private final String captchaURL;

	public CaptchaLaunchEvt(String captchaURL) {
		super("CaptchaLaunchEvt");
		this.captchaURL = captchaURL;
		// Set last, so a subclass constructor can overwrite it after calling super.
		payload = new CaptchaPayload(captchaURL);
	}

	public String getCaptchaURL() {
		return captchaURL;
	}
}
