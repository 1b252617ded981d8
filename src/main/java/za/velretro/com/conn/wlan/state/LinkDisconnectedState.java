/*
 * On entry, after BaseState's own entry handling, posts a LinkDisconnectDoneEvent through
 * BaseState. The event carries the network from this state's payload when that payload is a
 * WifiPayload. Otherwise, including when there is no payload at all, it carries a null network.
 */
package za.velretro.com.conn.wlan.state;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.events.LinkDisconnectDoneEvent;
import za.velretro.com.conn.wlan.payload.WifiPayload;
import za.velretro.com.statemachine.BaseState;
import za.velretro.com.statemachine.StateMachine;

public final class LinkDisconnectedState extends BaseState {

    public LinkDisconnectedState(StateMachine parentSM) {
        super("LinkDisconnectedState", parentSM);
    }

    @Override
    public final void onEnter() {
        super.onEnter();

        WiFiNetwork wifiNetwork = null;
        if (getPayload() instanceof WifiPayload) {
            wifiNetwork = ((WifiPayload) getPayload()).getWifiNetwork();
        }
        super.postEvent(new LinkDisconnectDoneEvent(wifiNetwork));
    }

    @Override
    public final void onExit() {
        super.onExit();
    }

}
