/*
 * A concrete AuthBaseState whose name is chosen by the caller.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.statemachine.StateMachine;

public class NamedState extends AuthBaseState {

	public NamedState(String name, StateMachine machine) {
		super(name, machine);
	}

}
