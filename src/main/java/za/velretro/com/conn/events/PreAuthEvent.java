/*
 * Starts a pre-authentication probe: config result, probe request, origin and network go into a
 * PreAuthProbeState payload. Credentials are not a constructor argument and are added afterwards
 * with setCredentials.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.state.ConfigResult;
import za.velretro.com.conn.state.PreAuthProbeState;
import za.velretro.com.conn.state.ProbeRequest;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public class PreAuthEvent extends ConnectivityEvent {
    public PreAuthEvent(ConfigResult configResult, ProbeRequest probeRequest, ConnectionOrigin origin, WiFiNetwork wiFiNetwork) {
        super("PreAuthEvent");
        payload = new PreAuthProbeState(configResult, probeRequest, origin, wiFiNetwork);
    }
    /**
     * Casts the inherited payload field back to the PreAuthProbeState built in the constructor.
     */
    public void setCredentials(Credentials credentials) {
        ((PreAuthProbeState)payload).setCredentials(credentials);
    }
}
