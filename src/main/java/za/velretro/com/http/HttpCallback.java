package za.velretro.com.http;

/**
 * Receives the outcome of a request sent by an HttpClient created with this callback. It is
 * called on the thread that ran the request; the status, body and headers are read from that
 * client.
 */
public interface HttpCallback {
	/**
	 * This receives the same HttpResponse object the request was sent with.
	 */
	void httpInterfaceCallback(HttpResponse response);
}
