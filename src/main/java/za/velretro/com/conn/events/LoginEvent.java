/*
 * Starts a login: the constructor packs origin, network, credentials, config result and HTTP
 * response into an AmIOnSession payload, and the three setters later add data to that same payload
 * object. Each setter casts the inherited payload back to AmIOnSession, matching what the
 * constructor stored.
 */
package za.velretro.com.conn.events;

import java.util.ArrayList;

import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.state.AmIOnSession;
import za.velretro.com.conn.state.ConfigResult;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.profiler.data.NetworkInfo2;
import za.velretro.com.state.ConnectionOrigin;

public class LoginEvent  extends ConnectivityEvent {
    public LoginEvent(ConnectionOrigin origin, WiFiNetwork
            wiFiNetwork, Credentials credentials, ConfigResult configResult, HttpResponse response) {
        super("LoginEvent");
        payload = new AmIOnSession(origin, wiFiNetwork, credentials, configResult, response);
    }
    /**
     * The raw, untyped list is handed on unchanged to the session's setAmIonList.
     */
    public void setAmIOnList (ArrayList amIOnList) {
        ((AmIOnSession)super.getPayload()).setAmIonList(amIOnList);
    }
    public void setConnectionMode(ConnectionOrigin origin) {
        ((AmIOnSession)super.getPayload()).setConnectionMode(origin);
    }
    /**
     * Forwards to the session's setFhisLoginInfo.
     */
    public void setFhisData(NetworkInfo2 fhisData) {
        ((AmIOnSession)super.getPayload()).setFhisLoginInfo(fhisData);
    }
}
