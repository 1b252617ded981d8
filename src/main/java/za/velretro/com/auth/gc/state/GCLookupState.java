/*
 * Adds redirect handling to the lookup. When a reply without GIS tags has HTTP status 302, the
 * redirect counter is raised and the redirect URL is read. The lookup then continues at that URL,
 * or fails with 14402 if no URL is found. Any other status goes to the base handler.
 */
package za.velretro.com.auth.gc.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.auth.gis.state.LookupState;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public final class GCLookupState extends LookupState {

	public GCLookupState(StateMachine inSM) {
		super("GCLookupState", inSM);
		
	}

	
	@Override
	public final void handleNoGisTags(HttpResponse inResponse) {
		int responseCode = inResponse.getResponseCode();
		
		if (responseCode == 302) {
			// go for the redirect URL
			redirectCount++;

			GisParser parser = new GisParser(logTag);
			String locationURL = parser.getRedirectURL(inResponse);
			
			// A missing or empty redirect URL fails the lookup, even though the redirect counter
			// has already been raised.
			if (StringUtils.isNullOrEmpty(locationURL)) {
				AppLogger.logDiagInfoEx(logTag, "Error: 302 Location header not found");
				this.notifyLookupFailure(14402);
			}
			else {
				super.continueLookup(locationURL);
			}
		}
		else {
			super.handleNoGisTags(inResponse);
		}
	}

}
