package za.velretro.com.auth.gis.message;

import java.util.Map;

/**
 * A gateway message read while polling for the result of a captcha shown after the credentials
 * were posted.
 */
public class CaptchaMessage extends GisMessage {
	public CaptchaMessage(Map<String, String> tags) {
		super(tags);
	}

	/**
	 * These read the same tags as any gateway message, so they give 0 when a tag is missing or not
	 * a number.
	 */
	public int getCaptchaMessageType() {
		return getMessageType();
	}

	public int getCaptchaResponseCode() {
		return getResponseCode();
	}
}
