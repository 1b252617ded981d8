/*
 * Captcha launch event for the GC flow: the GIS message's redirection URL goes to the base, and
 * the whole message is attached as a GisInfoPayload.
 */
package za.velretro.com.auth.gc.events;

import za.velretro.com.auth.gc.payload.GisInfoPayload;
import za.velretro.com.auth.gis.events.CaptchaLaunchEvt;
import za.velretro.com.auth.gis.message.GisMessage;

public class GCCaptchaLaunchEvt extends CaptchaLaunchEvt {
	
	public GCCaptchaLaunchEvt(GisMessage inInfo) {
		super(inInfo.getRedirectionURL());
		payload = new GisInfoPayload(inInfo);
	}
	
}
