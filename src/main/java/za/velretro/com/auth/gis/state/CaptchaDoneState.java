/*
 * A state with a fixed name and no behaviour beyond AuthBaseState.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.statemachine.StateMachine;

public final class CaptchaDoneState extends AuthBaseState {

	public CaptchaDoneState(final StateMachine machine) {
		super("CaptchaDoneState", machine);
	}

}
