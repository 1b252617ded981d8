/*
 * Base for the Wi-Fi link events. The constructor passes the name to StateMachineEvent and wraps
 * the network in a new WifiPayload, so each event starts out with that payload type. setWifiSM
 * casts the payload back to WifiPayload to attach the state machine.
 */
package za.velretro.com.conn.wlan.events;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.conn.wlan.payload.WifiPayload;
import za.velretro.com.statemachine.StateMachineEvent;

public abstract class WifiLinkEvent extends StateMachineEvent {

    public WifiLinkEvent(String name, WiFiNetwork wifiNetwork) {
        super(name);
        payload = new WifiPayload(wifiNetwork);
    }

    public void setWifiSM(WifiStateMachine machine) {
        ((WifiPayload) getPayload()).setWifiSM(machine);
    }


}
