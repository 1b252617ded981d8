/*
 * Logs entry and exit under the inherited state name. Each hook calls BaseState's own version
 * first, so the log line comes after whatever the base does on entering or leaving.
 */
package za.velretro.com.conn.wlan.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class LinkConnectingState extends BaseState {
    public LinkConnectingState(StateMachine parent) {
        super("LinkConnectingState", parent);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        AppLogger.i(stateName, "Entering LinkConnectingState state");
    }

    @Override
    public final void onExit() {
        super.onExit();
        AppLogger.i(stateName, "Exiting LinkConnectingState state");
    }

}
