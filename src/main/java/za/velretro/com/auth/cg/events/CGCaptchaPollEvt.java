package za.velretro.com.auth.cg.events;

import za.velretro.com.auth.cg.payload.CGPollingPayload;
import za.velretro.com.auth.gis.events.CaptchaPollEvt;
import za.velretro.com.auth.gis.message.GisMessage;

/**
 * The next state polls the pre-login results URL held in this event's payload.
 */
public class CGCaptchaPollEvt extends CaptchaPollEvt {
	public CGCaptchaPollEvt(GisMessage inInfo) {
		super("CGCaptchaPollEvt");
		// Set after super, so this is the only payload the event carries.
		payload = new CGPollingPayload(inInfo);
	}
}
