/*
 * Base request that turns a finished za.velretro.com.http.HttpClient call into this package's
 * HttpResponse and posts it once to an HttpResponseHandler. onResponsehandler builds the response
 * with getHttpResponse, which copies the status, body, headers, error and redirect target.
 * deliverResult then sends what 1 for success or 2 for errors and drops the handler. Both steps
 * act only when this object is that HttpClient subclass.
 */
package za.velretro.com.q.http;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class HttpRequest {
	protected boolean followHttpRedirects;
	protected HttpResponseHandler handler;
	protected Header responseHeaders[];
	protected int connectTimeout;
	protected int readTimeout;

	public HttpRequest() {
		followHttpRedirects = false;
		// 0x4e20 is 20000 ms for both timeouts, and redirects are off by default.
		connectTimeout = 0x4e20;
		readTimeout = 0x4e20;
	}

	private static void fillResponse(int i, String s, HttpResponse httpresponse) {
		if (httpresponse != null) {
			httpresponse.setResponseCode(i);
			httpresponse.setResponseBody(s);
		}
	}

	/**
	 * Clearing the handler after sending means a second call delivers nothing until setHandler
	 * supplies a new one.
	 */
	private void deliverResult(int i, HttpResponse httpresponse) {
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = i;
			message.arg1 = -1;
			message.obj = httpresponse;
			handler.sendMessage(message);
			handler = null;
		}
	}

	/**
	 * Returns null unless this object is a za.velretro.com.http.HttpClient.
	 */
	public HttpResponse getHttpResponse(
			za.velretro.com.http.HttpResponse g2HttpResponse) {
		HttpResponse httpResponse = null;

		if (this instanceof za.velretro.com.http.HttpClient) {
			int httpsRespType = ((za.velretro.com.http.HttpClient) this)
					.getMappedStatusCode();
			String respResult = ((za.velretro.com.http.HttpClient) this)
					.getResponseData();

			httpResponse = new HttpResponse(
					g2HttpResponse.getRequestUrl());
			// Negative mapped codes and codes of 400 or more get an Exception carrying the
			// client's exception message; lower codes get headers instead.
			if (httpsRespType < 0 || httpsRespType >= 400) {
				fillResponse(httpsRespType, respResult, httpResponse);
				httpResponse
						.setThrowable(new Exception(
								((za.velretro.com.http.HttpClient) this)
										.getExceptionMessage()));

			} else {
				fillResponse(httpsRespType, respResult, httpResponse);
				// set header fields
				if (responseHeaders != null) {
					HashMap headerFieldsMap = new HashMap();

					for (int i = 0; i < responseHeaders.length; i++) {
						Header h = responseHeaders[i];
						String key = h.getName();
						String val = h.getValue();

						// Each header becomes a one-element list, so when two headers share a name
						// the later one replaces the earlier.
						ArrayList values = new ArrayList();
						values.add(val);
						headerFieldsMap.put(key, values);
						httpResponse.setHeaderFields(headerFieldsMap);

					}

				}

			}

			// The target URI is copied for errors and successes alike whenever HTML redirects are
			// followed.
			if (((za.velretro.com.http.HttpClient) this).isFollowHtmlRedirect()) {
				httpResponse
						.setTargetUri(((za.velretro.com.http.HttpClient) this)
								.getTargetUri());
			}
			return httpResponse;

		}
		return null;
	}

	public void onResponsehandler(
			za.velretro.com.http.HttpResponse g2HttpResponse) {
		synchronized (this) {

			if (handler != null) {
				if (this instanceof za.velretro.com.http.HttpClient) {

					HttpResponse httpResponse = getHttpResponse(g2HttpResponse);

					// Read through getResponseCode, so a raw 307 arrives as 302 and counts as
					// success, while -1 or 404 is delivered as an error.
					int responseCode = httpResponse.getResponseCode();

					if (responseCode < 0 || responseCode >= 400) {

						deliverResult(2, httpResponse);
					} else {

						deliverResult(1, httpResponse);
					}
				}
			}

		}
	}

	public void setConnectTimeout(int timeoutInMillis) {
		connectTimeout = timeoutInMillis;
	}

	public void setFollowHttpRedirects(boolean followHttpRedirects) {
		this.followHttpRedirects = followHttpRedirects;
	}

	protected void setHandler(HttpResponseHandler responseHandler) {
		if (responseHandler != null) {
			handler = responseHandler;
		}

	}

	public void setReadTimeout(int timeoutInMillis) {
		readTimeout = timeoutInMillis;
	}

}
