/*
 * State with no behaviour of its own: BaseState supplies everything, given the name ExitState and
 * the parent machine.
 */
package za.velretro.com.conn.wlan.state;

import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class ExitState extends BaseState {
    public ExitState(StateMachine parentSM) {
        super("ExitState", parentSM);
    }

}
