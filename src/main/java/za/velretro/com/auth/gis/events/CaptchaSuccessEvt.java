/*
 * The no-argument constructor uses the default event name; the other lets a caller pass its own.
 */
package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * The gateway accepted the captcha.
 */
public class CaptchaSuccessEvt extends StateMachineEvent {
	public CaptchaSuccessEvt() {
		this("CaptchaSuccessEvt");
	}

	public CaptchaSuccessEvt(String name) {
		super(name);
	}
}
