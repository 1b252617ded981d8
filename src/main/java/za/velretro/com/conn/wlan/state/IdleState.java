/*
 * State with no behaviour of its own: BaseState supplies everything, given the name IdleState and
 * the parent machine.
 */
package za.velretro.com.conn.wlan.state;

import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class IdleState extends BaseState {

    public IdleState(StateMachine parentSM) {
        super("IdleState", parentSM);
    }

}
