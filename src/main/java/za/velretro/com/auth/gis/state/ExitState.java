/*
 * A state with a fixed name and no extra behaviour.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.statemachine.StateMachine;

public final class ExitState extends AuthBaseState {

	public ExitState(final StateMachine machine) {
		super("ExitState", machine);
	}

}
