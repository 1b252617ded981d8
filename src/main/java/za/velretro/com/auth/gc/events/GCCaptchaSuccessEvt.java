/*
 * Event named GCCaptchaSuccessEvt that carries the given URL in an AuthPollPayload for the
 * authentication polling that follows.
 */
package za.velretro.com.auth.gc.events;

import za.velretro.com.auth.gc.payload.AuthPollPayload;
import za.velretro.com.auth.gis.events.CaptchaSuccessEvt;

public class GCCaptchaSuccessEvt extends CaptchaSuccessEvt {
	
	public GCCaptchaSuccessEvt(String inURL) {
		super("GCCaptchaSuccessEvt");
		payload = new AuthPollPayload(inURL);
	}
	
}
