package za.velretro.com.auth.cg.events;

import za.velretro.com.auth.cg.payload.CGLoginPayload;
import za.velretro.com.auth.gis.events.CaptchaLaunchEvt;
import za.velretro.com.auth.gis.message.GisMessage;

/**
 * The CG captcha launch event carries the whole gateway message in a CGLoginPayload; its captcha
 * URL is the pre-login URL.
 */
public class CGCaptchaLaunchEvt extends CaptchaLaunchEvt {
	public CGCaptchaLaunchEvt(GisMessage inInfo) {
		super(inInfo.getPreLoginUrl());
		// Replaces the CaptchaPayload set by the parent. The message's PreLoginURL also becomes
		// the captcha URL.
		payload = new CGLoginPayload(inInfo);
	}
}
