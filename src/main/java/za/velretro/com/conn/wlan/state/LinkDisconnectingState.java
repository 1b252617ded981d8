/*
 * Adds behaviour only on timeout: after BaseState's timeout handling, it logs an error and posts a
 * LinkDisconnectedEvent carrying the network from its payload. The cast is unchecked, so the
 * payload must be a WifiPayload whenever the timeout fires.
 */
package za.velretro.com.conn.wlan.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.events.LinkDisconnectedEvent;
import za.velretro.com.conn.wlan.payload.WifiPayload;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class LinkDisconnectingState extends BaseState {

    public LinkDisconnectingState(StateMachine parentSM) {
        super("LinkDisconnectingState", parentSM);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
    }

    @Override
    public final void onExit() {
        super.onExit();
    }

    @Override
    public final void onTimeout() {
        super.onTimeout();
        AppLogger.e(stateName, "timeout for LinkDisconnectingState state, posting Disconnected");
        WiFiNetwork network = ((WifiPayload) super.getPayload()).getWifiNetwork();
        super.postEvent(new LinkDisconnectedEvent(network));
    }
}
