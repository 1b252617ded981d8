package za.velretro.com.auth.gis.events;

import za.velretro.com.auth.gis.payload.LogoutPayload;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Starts a logoff at the given URL (which may be null or empty).
 */
public class LogoffEvt extends StateMachineEvent {
	public LogoffEvt(String logoffURL) {
		super("LogoffEvt");
		// The URL is passed on unchecked; null and empty are allowed.
		payload = new LogoutPayload(logoffURL);
	}
}
