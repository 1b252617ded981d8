/*
 * HttpRequest variant whose timeout setters write into its own RequestConfig instead of the
 * inherited fields, and which keeps a concurrent pendingRequests map that HttpResponseHandler
 * removes entries from.
 */
package za.velretro.com.q.http;

import java.util.concurrent.ConcurrentHashMap;

public class ConfiguredHttpRequest extends HttpRequest {
	private static final String TAG = "OM. "
			+ ConfiguredHttpRequest.class.getSimpleName();
	private final RequestConfig config = new RequestConfig(this);
	protected ConcurrentHashMap pendingRequests = new ConcurrentHashMap();
	private int counter = 0;

	@Override
	public void setConnectTimeout(int timeoutInMillis) {
		config.connectTimeout = timeoutInMillis;
	}

	@Override
	public void setReadTimeout(int timeoutInMillis) {
		config.readTimeout = timeoutInMillis;
	}
}
