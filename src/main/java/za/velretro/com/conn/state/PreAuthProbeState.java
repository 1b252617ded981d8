package za.velretro.com.conn.state;

import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;

public final class PreAuthProbeState extends AmIOnConnectionState {

	private ProbeRequest preAuthProbeResult = null;
	/**
	 * Not set by the constructor; it stays null until setCredentials is called.
	 */
	private Credentials credentials = null;

	/**
	 * 
	 * @param configResult
	 * @param preAuthProbeResult
	 * @param connectionOrigin
	 * @param network
	 */
	public PreAuthProbeState(ConfigResult configResult,
							 ProbeRequest preAuthProbeResult,
							 ConnectionOrigin connectionOrigin, WiFiNetwork network) {

		super(configResult, connectionOrigin, network);

		// Shows whether a pre-auth probe is needed; the inherited amIOnResult holds the config
		// result.
		this.preAuthProbeResult = preAuthProbeResult;
	}

	/**
	 * @return the credentials
	 */
	public final Credentials getCredentials() {

		return credentials;
	}

	/**
	 * @return the pre auth probe result
	 */
	public final ProbeRequest getPreAuthProbeResult() {
		
		return preAuthProbeResult;
	}

	/**
	 * @param credentials
	 *            the credentials to set
	 */
	public final void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}
}
