/*
 * Poll payload aimed at a GIS message's login results URL, with the message kept in a public,
 * reassignable field.
 */
package za.velretro.com.auth.gc.payload;

import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.payload.PollPayload;

public final class LoginResultsPayload extends PollPayload {
	public GisMessage gisInfo;

	public LoginResultsPayload(GisMessage inInfo) {
		super(inInfo.getLoginResultsURL());
		this.gisInfo = inInfo;
	}
}
