/*
 * A state with a fixed name and no extra behaviour.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.statemachine.StateMachine;

public final class IdleState extends AuthBaseState {

	public IdleState(final StateMachine machine) {
		super("IdleState", machine);
	}
}
