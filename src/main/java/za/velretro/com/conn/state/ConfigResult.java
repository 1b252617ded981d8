/*
 * Immutable holder for one configuration request's outcome: a name, a response string and the
 * HttpResponse it came from, carried through the state machine as a payload.
 */
package za.velretro.com.conn.state;

import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachinePayload;

public final class ConfigResult extends StateMachinePayload {

	private final String configName;
	private final String configResponse;
	private final HttpResponse httpResponse;
	
	/**
	 * @param name
	 * @param response
	 * @param httpResponse
	 */
	public ConfigResult(String name, String response, HttpResponse httpResponse) {
		
		// No argument is checked, so any of the three may be null.
		this.configName = name;
		this.configResponse = response;
		this.httpResponse = httpResponse;
	}
	
	/**
	 * @return the configResponse
	 */
	public final String getConfigResponse() {
	
		return configResponse;
	}

	/**
	 * @return the httpResponse
	 */
	public final HttpResponse getHttpResponse() {

		return httpResponse;
	}
}
