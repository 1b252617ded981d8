/*
 * A state with a fixed name that adds no behaviour of its own.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.statemachine.StateMachine;

public final class DoneAuthenticatingState extends AuthBaseState {

	public DoneAuthenticatingState(final StateMachine machine) {
		super("DoneAuthenticatingState", machine);
	}
}
