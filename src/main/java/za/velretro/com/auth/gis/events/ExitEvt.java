package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Moves the authenticator to its final state.
 */
public class ExitEvt extends StateMachineEvent {
	public ExitEvt() {
		// Carries no payload or data beyond its name.
		super("ExitEvt");
	}
}
