/*
 * Captcha payload built from a GIS message: the base receives its redirection URL, and the message
 * itself stays available through getGisInfo.
 */
package za.velretro.com.auth.gc.payload;

import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.payload.CaptchaPayload;

public final class GisInfoPayload extends CaptchaPayload {
	final GisMessage gisInfo;
	
	public GisInfoPayload(GisMessage inInfo) {
		super(inInfo.getRedirectionURL());
		this.gisInfo = inInfo;
	}
	
	public final GisMessage getGisInfo() {
		return gisInfo;
	}
	
}
