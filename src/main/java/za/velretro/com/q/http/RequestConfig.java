/*
 * Per-request settings owned by one ConfiguredHttpRequest, with defaults of a 10 s connect
 * timeout, a 15 s read timeout, two retries and UTF-8 encoding.
 */
package za.velretro.com.q.http;

final class RequestConfig {
	final ConfiguredHttpRequest owner;
	public int connectTimeout;
	public String encoding;
	public int maxRetries;
	public int readTimeout;

	RequestConfig(ConfiguredHttpRequest configuredhttprequest) {
		owner = configuredhttprequest;
		connectTimeout = 10000;
		readTimeout = 15000;
		maxRetries = 2;
		encoding = "UTF-8";
	}

}
