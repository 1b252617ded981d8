package za.velretro.com.auth.gis.events;

import za.velretro.com.auth.gis.payload.LoginPayload;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Lookup found the login point; the LoginPayload carries the originating server and the login URLs.
 */
public class AuthenticateEvt extends StateMachineEvent {
	public AuthenticateEvt(String originatingServer, String loginURL, String abortLoginURL) {
		super("AuthenticateEvt");
		// The payload is the only carrier of these values; the event keeps no fields of its own.
		payload = new LoginPayload(originatingServer, loginURL, abortLoginURL);
	}
}
