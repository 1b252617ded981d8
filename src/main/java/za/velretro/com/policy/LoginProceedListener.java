/*
 * Continues a login after the user accepts a roaming alert shown at pre-login, by broadcasting a
 * login event for the same network; the origin is not passed on.
 */
package za.velretro.com.policy;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMLoginEvent;
import za.velretro.com.state.ConnectionOrigin;

final class LoginProceedListener implements ProceedConnectCallback {

    final RoamingPolicy roamingPolicy;

    LoginProceedListener(RoamingPolicy roamingpolicy) {
        roamingPolicy = roamingpolicy;
    }

    @Override
    public final void proceedConnect(WiFiNetwork wiFiNetwork, ConnectionOrigin connectionOrigin) {
        OMLoginEvent omLoginEvent = new OMLoginEvent(wiFiNetwork);
        EventCenter.getInstance().broadcast(omLoginEvent);
    }
}
