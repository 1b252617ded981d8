/*
 * Network connection event that adds a Credentials object to the origin and connection info held
 * by the base class; the credentials are set once at construction and have no setter.
 */
package za.velretro.com.conn.state;

import za.velretro.com.conn.ConnectionInfo;
import za.velretro.com.conn.Credentials;
import za.velretro.com.state.ConnectionOrigin;

public final class CredentialsState extends NetworkConnectionEvent {

	private final Credentials credentials;
		
	
	/**
	 * 
	 * @param connectionMode
	 * @param network
	 * @param credentials
	 */
	public CredentialsState(ConnectionOrigin connectionMode, ConnectionInfo network,Credentials credentials) {
		
		super(connectionMode,network);
		this.credentials = credentials;
	}

	
	/**
	 * @return the credentials
	 */
	public final Credentials getCredentials() {
	
		return credentials;
	}
}
