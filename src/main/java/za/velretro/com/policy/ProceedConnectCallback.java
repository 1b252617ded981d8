/*
 * Continues a connection once a roaming alert has been accepted.
 */
package za.velretro.com.policy;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

interface ProceedConnectCallback {

    void proceedConnect(WiFiNetwork wiFiNetwork, ConnectionOrigin connectionOrigin);
}
