/*
 * Serializable result holder that HttpRequest fills through package-private setters and handlers
 * read through public getters; the URL is fixed at construction.
 */
package za.velretro.com.q.http;

import java.io.Serializable;
import java.util.Map;

public final class HttpResponse implements Serializable {
	private Map headerFields;
	private String responseBody;
	private int responseCode;
	private Throwable throwable;
	private String targetUri;
	private final String url;

	protected HttpResponse(String requestUrl) {
		url = requestUrl;
	}

	final void setHeaderFields(Map headerFi) {
		headerFields = headerFi;
	}

	final void setResponseBody(String respBody) {
		responseBody = respBody;
	}

	final void setResponseCode(int respCode) {
		responseCode = respCode;
	}

	final void setTargetUri(String tUri) {
		targetUri = tUri;
	}

	final void setThrowable(Throwable throwable1) {
		throwable = throwable1;
	}

	public final Map getHeaderFields() {
		return headerFields;
	}

	public final String getResponseBody() {
		return responseBody;
	}

	public final int getResponseCode() {
		// The redirect codes 301, 302, 303, 307 and 308 are all reported as 302, so callers test
		// one value; every other code, including negatives, comes back unchanged.
		switch (responseCode) {
		default:
			return responseCode;

		case 301:
		case 302:
		case 303:
		case 307:
		case 308:
			return 302;
		}
	}

	public final String getTargetUri() {
		return targetUri;
	}

	public final Throwable getThrowable() {
		return throwable;
	}

	public final String getURL() {
		return url;
	}
}
