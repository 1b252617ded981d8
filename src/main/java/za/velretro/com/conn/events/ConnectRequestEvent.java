/*
 * Carries a connect request: the constructor bundles the origin, the connection info and the
 * credentials into a CredentialsState payload named ConnectRequestEvent.
 */
package za.velretro.com.conn.events;

import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.conn.state.CredentialsState;
import za.velretro.com.state.ConnectionOrigin;

public class ConnectRequestEvent extends ConnectivityEvent {
    public ConnectRequestEvent(ConnectionOrigin origin, ConnectionInfo config, Credentials credentials) {
        super("ConnectRequestEvent");
        payload = new CredentialsState(origin, config, credentials);
    }
}
