package za.velretro.com.auth.gis.events;

import za.velretro.com.auth.gis.payload.StartPayload;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachineEvent;

/**
 * Starts a gateway lookup, either from a response already fetched by the AmIOn check or from a
 * start URL; the AmIOn marker travels along in the StartPayload.
 */
public class LookupEvt extends StateMachineEvent {
	/**
	 * Used when the AmIOn check has already fetched the page, so lookup starts from that response.
	 */
	public LookupEvt(HttpResponse response, String amIOnResponse) {
		super("LookupEvt");
		payload = new StartPayload(response, amIOnResponse);
	}

	/**
	 * Used when lookup must begin by fetching the start URL.
	 */
	public LookupEvt(String url, String amIOnResponse) {
		super("LookupEvt");
		payload = new StartPayload(url, amIOnResponse);
	}
}
