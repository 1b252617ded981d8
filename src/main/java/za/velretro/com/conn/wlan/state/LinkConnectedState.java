/*
 * State named LinkConnectedState whose enter and exit hooks only call through to BaseState, so it
 * behaves exactly like BaseState apart from its name.
 */
package za.velretro.com.conn.wlan.state;

import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class LinkConnectedState extends BaseState {

    public LinkConnectedState(StateMachine parent) {
        super("LinkConnectedState", parent);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
    }

    @Override
    public final void onExit() {
        super.onExit();
    }

}
