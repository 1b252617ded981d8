package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Starts polling for the captcha result; subclasses set the poll payload.
 */
public class CaptchaPollEvt extends StateMachineEvent {
	/**
	 * Takes the name so that each subclass reports its own event name.
	 */
	public CaptchaPollEvt(String name) {
		super(name);
	}
}
