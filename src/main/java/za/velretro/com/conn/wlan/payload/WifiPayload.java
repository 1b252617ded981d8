/*
 * Payload carried by Wi-Fi link events. It holds the network given at construction, which
 * getWifiNetwork returns, and a state machine reference that WifiLinkEvent.setWifiSM fills in
 * later. Both fields start out null.
 */
package za.velretro.com.conn.wlan.payload;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.statemachine.StateMachinePayload;

public final class WifiPayload extends StateMachinePayload {
    private WiFiNetwork wifiNetwork = null;
    private WifiStateMachine wifiSM = null;

    public WifiPayload(WiFiNetwork wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public final WiFiNetwork getWifiNetwork() {
        return wifiNetwork;
    }

    public final void setWifiSM(WifiStateMachine wifiSM) {
        this.wifiSM = wifiSM;
    }

}
