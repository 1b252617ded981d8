package za.velretro.com.auth.gis.message;

import java.util.Map;

/**
 * One smart-client message of the gateway (the tags of its WISPAccessGatewayParam block): message
 * type, response code and the URLs and values the login, captcha and logoff steps read. A tag the
 * gateway left out reads as null, or 0 for numbers.
 */
public class GisMessage {
	protected final Map<String, String> tags;

	public GisMessage(Map<String, String> tags) {
		// The map is not copied, so later changes to the caller's map show through.
		this.tags = tags;
	}

	/**
	 * Tags are looked up by their exact name.
	 */
	protected final String getTag(String name) {
		return tags.get(name);
	}

	/**
	 * A missing or unparsable tag reads as 0, so 0 cannot be told apart from an absent tag. " 7 "
	 * gives 7; "7s" gives 0.
	 */
	protected final int getIntTag(String name) {
		String value = tags.get(name);
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getMessageType() {
		return getIntTag("MessageType");
	}

	public int getResponseCode() {
		return getIntTag("ResponseCode");
	}

	public int getDelay() {
		return getIntTag("Delay");
	}

	public String getLoginURL() {
		return getTag("LoginURL");
	}

	public String getAbortLoginURL() {
		return getTag("AbortLoginURL");
	}

	public String getAccessLocation() {
		return getTag("AccessLocation");
	}

	public String getLocationName() {
		return getTag("LocationName");
	}

	public String getNextURL() {
		return getTag("NextURL");
	}

	public String getLogoffURL() {
		return getTag("LogoffURL");
	}

	public String getRedirectionURL() {
		return getTag("RedirectionURL");
	}

	public String getLoginResultsURL() {
		return getTag("LoginResultsURL");
	}

	public String getPreLoginUrl() {
		return getTag("PreLoginURL");
	}

	public String getPreLoginResultsURL() {
		return getTag("PreLoginResultsURL");
	}

	public int getPreLoginRetryLimit() {
		return getIntTag("PreLoginRetryLimit");
	}

	public int getPreLoginRetryCount() {
		return getIntTag("PreLoginRetryCount");
	}

	@Override
	public String toString() {
		return tags.toString();
	}
}
