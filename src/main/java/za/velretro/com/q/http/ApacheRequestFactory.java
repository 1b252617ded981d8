/*
 * Creates a new za.velretro.com.http.HttpClient for the given string, passing null as the first
 * argument.
 */
package za.velretro.com.q.http;

public final class ApacheRequestFactory {
	public ApacheRequestFactory() {
	}

	public final za.velretro.com.http.HttpClient getApacheInstance(String s) {
		return new za.velretro.com.http.HttpClient(null, s);
	}
}
