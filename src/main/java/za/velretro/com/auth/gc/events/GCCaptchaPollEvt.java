/*
 * Captcha poll event named GCCaptchaPollEvt whose LoginResultsPayload targets the GIS message's
 * login results URL and keeps the message itself.
 */
package za.velretro.com.auth.gc.events;

import za.velretro.com.auth.gc.payload.LoginResultsPayload;
import za.velretro.com.auth.gis.events.CaptchaPollEvt;
import za.velretro.com.auth.gis.message.GisMessage;

public class GCCaptchaPollEvt extends CaptchaPollEvt {
	
	public GCCaptchaPollEvt(GisMessage inInfo) {
		super("GCCaptchaPollEvt");
		payload = new LoginResultsPayload(inInfo);
	}
	
}
