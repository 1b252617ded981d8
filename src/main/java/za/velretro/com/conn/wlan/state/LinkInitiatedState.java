/*
 * Follows the same pattern as LinkConnectingState: each hook first runs BaseState's version, then
 * writes an info log line tagged with the inherited state name.
 */
package za.velretro.com.conn.wlan.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class LinkInitiatedState extends BaseState {
    public LinkInitiatedState(StateMachine parent) {
        super("LinkInitiatedState", parent);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        AppLogger.i(stateName, "Entered LinkInitiatedState");
    }

    @Override
    public final void onExit() {
        super.onExit();
        AppLogger.i(stateName, "Exit LinkInitiatedState");
    }

}
