package za.velretro.com.Util;

/**
 * One internet-check ("AmIOn") entry of the directory config: the URL to fetch, the text its body
 * holds when the device is online, and the user agent to send.
 */
public final class AmIOnEntry {
	private final String url;
	private final String response;
	private final String userAgent;

	/**
	 * Values are kept as given; nothing here checks them for null.
	 */
	public AmIOnEntry(String url, String response, String userAgent) {
		this.url = url;
		this.response = response;
		this.userAgent = userAgent;
	}

	public String getUrl() {
		return url;
	}

	public String getResponse() {
		return response;
	}

	public String getUserAgent() {
		return userAgent;
	}
}
