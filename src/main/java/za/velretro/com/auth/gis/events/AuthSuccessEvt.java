/*
 * An immutable state machine event named AuthSuccessEvt. The constructor stores the logoff URL,
 * connect code and redirection URL as given, with no checks, and the getters return them
 * unchanged, nulls included.
 */
package za.velretro.com.auth.gis.events;

import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Login succeeded with the given code; keeps the gateway's logoff and redirection URLs.
 */
public class AuthSuccessEvt extends StateMachineEvent {
	private final String logoffURL;
	private final int connectCode;
	private final String redirectionURL;

	public AuthSuccessEvt(String logoffURL, int connectCode, String redirectionURL) {
		super("AuthSuccessEvt");
		this.logoffURL = logoffURL;
		this.connectCode = connectCode;
		this.redirectionURL = redirectionURL;
	}

	public String getLogoffURL() {
		return logoffURL;
	}

	public int getConnectCode() {
		return connectCode;
	}

	public String getRedirectionURL() {
		return redirectionURL;
	}
}
