/*
 * Carries the network, origin and continuation captured when a roaming alert is posted, and acts
 * on the button the user picked when the notification is dismissed.
 */
package za.velretro.com.policy;

import za.velretro.com.Ui.notifications.DismissListener;
import za.velretro.com.Ui.notifications.NotificationButton;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMIgnoreConnectEvent;
import za.velretro.com.state.ConnectionOrigin;

final class RoamingNotificationListener implements DismissListener {

    final RoamingPolicy roamingPolicy;
    final ProceedConnectCallback proceedCallback;
    final WiFiNetwork wifiNetwork;
    final ConnectionOrigin connectionMode;

    RoamingNotificationListener(RoamingPolicy roamingpolicy, ProceedConnectCallback proceedconnectcallback, WiFiNetwork wiFiNetwork, ConnectionOrigin connectionOrigin) {
        roamingPolicy = roamingpolicy;
        proceedCallback = proceedconnectcallback;
        wifiNetwork = wiFiNetwork;
        connectionMode = connectionOrigin;
    }

    @Override
    public final void onNotificationDismissed(NotificationButton notificationButton) {
        switch (notificationButton.getType()) {
            // Every button type other than Accept lands here and broadcasts an ignore event for
            // the network, so the connect attempt does not continue.
            default:
                OMIgnoreConnectEvent omIgnoreConnectEvent = new OMIgnoreConnectEvent(wifiNetwork);
                EventCenter.getInstance().broadcast(omIgnoreConnectEvent);
                break;
            case Accept:
                // Accept resumes through the continuation given at posting: PolicyProceedListener
                // for pre-connect, LoginProceedListener for pre-login.
                proceedCallback.proceedConnect(wifiNetwork, connectionMode);
                break;
        }
    }
}
