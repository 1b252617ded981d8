package za.velretro.com.conn.state;

import java.util.ArrayList;

import za.velretro.com.conn.Credentials;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.profiler.data.NetworkInfo2;
import za.velretro.com.state.ConnectionOrigin;

/**
 * Session info for the amIOn request.
 */
public final class AmIOnSession extends NetworkConnectionEvent {

	private final ConfigResult amIOnResult;

	/**
	 * Set only through setAmIonList, so it is null until that is called.
	 */
	private ArrayList amIonList;

	private final HttpResponse preAuthProbeResponse;

	private NetworkInfo2 fhisLoginData;

	private final Credentials credentials;

	/**
	 * This field shadows the inherited connectionMode, which the constructor fills, and
	 * getConnectionMode returns this one.
	 */
	protected ConnectionOrigin currentConnectionMode;

	/**
	 * @param connectionMode
	 * @param network
	 * @param credentials
	 * @param amIOnResult
	 * @param preAuthProbeResponse
	 */
	public AmIOnSession(ConnectionOrigin connectionMode, WiFiNetwork network, Credentials credentials,
            ConfigResult amIOnResult, HttpResponse preAuthProbeResponse) {
	    super(connectionMode,network);
		this.amIOnResult = amIOnResult;
		this.preAuthProbeResponse = preAuthProbeResponse;
		this.credentials = credentials;
		this.currentConnectionMode = connectionMode;
	}


	/**
	 * @return the amIOnResult
	 */
	public final ConfigResult getAmIOnResult() {

		return amIOnResult;
	}

	/**
	 * @return the amIonList
	 */
	public final ArrayList getAmIonList() {

		return amIonList;
	}


	/**
	 * @return the connectionMode
	 */
	@Override
    public final ConnectionOrigin getConnectionMode() {

		// Returns the mode passed to the constructor until setConnectionMode is called.
		return currentConnectionMode;
	}


	/**
	 * @return the credentials
	 */
	public final Credentials getCredentials() {

		return credentials;
	}

	/**
	 * @return the fhislogindata
	 */
	public final NetworkInfo2 getFhisLoginData() {

		return fhisLoginData;
	}

	/**
	 * @return the preAuthProbeResponse
	 */
	public final HttpResponse getPreAuthProbeResponse() {

		return preAuthProbeResponse;
	}

	/**
	 * @param amIonList
	 *            the amIonList to set
	 */
	public final void setAmIonList(ArrayList amIonList) {

		this.amIonList = amIonList;
	}


	/**
	 * @param connectionMode
	 *            the connectionMode to set
	 */
	public final void setConnectionMode(ConnectionOrigin connectionMode) {

		this.currentConnectionMode = connectionMode;
	}


	/**
	 * @param fhislogindata
	 *            the fhislogindata to set
	 */
	public final void setFhisLoginInfo(NetworkInfo2 fhislogindata) {

		fhisLoginData = fhislogindata;
	}
}
