package za.velretro.com.http;

/**
 * One request as sent by HttpClient: its URL, method, body and id, and how often it was sent
 * again. The client hands it back with the result so a callback can tell requests apart and send
 * one again.
 */
public final class HttpResponse {
	/**
	 * The request fields are fixed at construction; only retryCount changes, so the same object
	 * can be sent again with a growing count.
	 */
	private final String requestUrl;
	private final int method;
	private final String data;
	private final int requestId;
	/**
	 * Starts at 0 and only grows, one step for each incrementRetryCount call.
	 */
	private int retryCount;

	HttpResponse(String requestUrl, int method, String data, int requestId) {
		this.requestUrl = requestUrl;
		this.method = method;
		this.data = data;
		this.requestId = requestId;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * 0 GET, 1 POST.
	 */
	int getMethod() {
		return method;
	}

	String getData() {
		return data;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void incrementRetryCount() {
		retryCount++;
	}
}
