package za.velretro.com.conn.state2;

import za.velretro.com.statemachine.BaseState;

/**
 * 
 * Placeholder state without a name or a state machine.
 * 
 */
public final class NullState extends BaseState {

	/**
	 * Passes null for both the name and the state machine.
	 */
	protected NullState(){
		super(null, null);
	}
	
}
