package za.velretro.com.http;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpRequest;
import za.velretro.com.q.http.HttpResponseHandler;

/**
 * Sends GET (method 0) and POST (method 1) requests over HttpURLConnection, one at a time, and
 * keeps the status, body, headers and final URL of the last one. The result goes to the
 * HttpCallback given at construction and to the HttpResponseHandler given with the request.
 * Cookies live in the shared android CookieManager, so they carry over between clients.
 */
public class HttpClient extends HttpRequest {
	private static final String TAG = "OM.HttpClient";

	private final HttpCallback callback;
	private final String userAgent;
	private String contentType;
	private String encodingType;
	private boolean logUrl = true;
	private boolean logResponseData = true;
	private boolean allowHtmlRedirect;
	/**
	 * The field is volatile so that resetConnection, running on another thread, sees the
	 * connection a running execute opened.
	 */
	private volatile HttpURLConnection connection;
	private int statusCode;
	private String responseData;
	private String exceptionMessage;
	private String targetUri;
	private Map<String, List<String>> headerFields;

	public HttpClient(HttpCallback callback, String userAgent) {
		this.callback = callback;
		this.userAgent = userAgent;
	}

	public void sendHttpRequest(String url, int method, String data) {
		// Request id 0 is used when none is given.
		sendHttpRequest(url, method, data, 0);
	}

	public void sendHttpRequest(String url, int method, String data, int requestId) {
		sendHttpRequest(new HttpResponse(url, method, data, requestId));
	}

	public void sendHttpRequest(String url, int method, String data, HttpResponseHandler responseHandler) {
		setHandler(responseHandler);
		sendHttpRequest(url, method, data);
	}

	public void sendHttpRequest(String url, int method, String data, HttpResponseHandler responseHandler,
			boolean disableRedirect, int timeoutSeconds) {
		setHandler(responseHandler);
		sendHttpRequest(url, method, data, disableRedirect, timeoutSeconds);
	}

	/**
	 * With disableRedirect the request runs on the calling thread and follows no redirect, so its
	 * result can be read as soon as this returns; otherwise it is sent on its own thread. Returns
	 * false only when a request run here got no status from the server.
	 */
	public boolean sendHttpRequest(String url, int method, String data, boolean disableRedirect,
			int timeoutSeconds) {
		// Seconds become milliseconds: 30 gives 30000.
		setConnectTimeout(timeoutSeconds * 1000);
		setReadTimeout(timeoutSeconds * 1000);
		HttpResponse request = new HttpResponse(url, method, data, 0);
		if (!disableRedirect) {
			sendHttpRequest(request);
			return true;
		}
		// The request runs here without following redirects, so the status, body and target URI
		// are ready when this returns.
		execute(request, false);
		// This is true whenever a status came back, error statuses such as 404 included.
		return statusCode >= 0;
	}

	/**
	 * Sends the request (again) on its own thread.
	 */
	public void sendHttpRequest(final HttpResponse request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The redirect setting is read when the thread runs, not when it is started.
				execute(request, followHttpRedirects);
			}
		}, "HttpClient").start();
	}

	/**
	 * A GET carries its data as the query string. Any failure leaves the status at -1 with the
	 * exception's message.
	 */
	private synchronized void execute(HttpResponse request, boolean followRedirects) {
		// execute is synchronized, so one client runs one request at a time. The results of the
		// previous request are cleared first, so a failure never shows stale data.
		statusCode = -1;
		responseData = null;
		exceptionMessage = null;
		headerFields = null;
		responseHeaders = null;
		// Method 1 means POST; any other value is sent as GET.
		boolean post = request.getMethod() == 1;
		String data = request.getData();
		String url = request.getRequestUrl();
		if (!post && data != null && data.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + data;
		}
		// This is set before connecting, so a failed request still reports the URL it tried.
		targetUri = url;
		if (logUrl) {
			AppLogger.info(TAG, post ? "POST " : "GET ", url);
		}
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// The connection is published so resetConnection can disconnect it from another
			// thread.
			connection = con;
			con.setConnectTimeout(connectTimeout);
			con.setReadTimeout(readTimeout);
			con.setInstanceFollowRedirects(followRedirects);
			con.setUseCaches(false);
			if (userAgent != null && userAgent.length() > 0) {
				con.setRequestProperty("User-Agent", userAgent);
			}
			if (encodingType != null) {
				con.setRequestProperty("Accept-Encoding", encodingType);
			}
			// Cookies the shared CookieManager holds for this URL go with every request.
			String cookies = CookieManager.getInstance().getCookie(url);
			if (cookies != null) {
				con.setRequestProperty("Cookie", cookies);
			}
			if (post) {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type",
						contentType != null ? contentType : "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				// The body is always UTF-8, whatever charset contentType names. A null body sends
				// zero bytes.
				out.write((data != null ? data : "").getBytes("UTF-8"));
				out.close();
			}
			int status = con.getResponseCode();
			// When redirects were followed this is the final URL. It must be set before
			// readHeaders, which stores cookies for it.
			targetUri = con.getURL().toString();
			readHeaders(con);
			// Statuses of 400 and up keep their body from the error stream, because getInputStream
			// throws for them.
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in != null) {
				if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				responseData = readText(in, con.getContentType());
			}
			// The status is set only after the body is read, so a read failure leaves -1 even
			// though the server replied.
			statusCode = status;
		} catch (Exception ex) {
			responseData = null;
			// Some exceptions have no message; toString at least names the type.
			exceptionMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			AppLogger.error(TAG, "request failed: ", exceptionMessage);
		} finally {
			if (con != null) {
				con.disconnect();
			}
			connection = null;
		}
		AppLogger.info(TAG, "HTTP status: ", statusCode);
		if (logResponseData && responseData != null) {
			AppLogger.debug(TAG, "response data: ", responseData);
		}
		// This runs on the request's thread after the connection is closed. Both the callback and
		// the handler get the result, failures included.
		if (callback != null) {
			callback.httpInterfaceCallback(request);
		}
		onResponsehandler(request);
	}

	/**
	 * Keeps every header of the reply and stores each cookie it sets for the final URL.
	 */
	private void readHeaders(HttpURLConnection con) {
		headerFields = con.getHeaderFields();
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
			// The status line comes with a null name.
			if (field.getKey() == null) {
				continue;
			}
			for (String value : field.getValue()) {
				headers.add(new BasicHeader(field.getKey(), value));
				if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
					// Cookies are stored for targetUri, the final URL after any redirects.
					CookieManager.getInstance().setCookie(targetUri, value);
				}
			}
		}
		responseHeaders = headers.toArray(new Header[headers.size()]);
	}

	/**
	 * Decodes with the charset the content type names, UTF-8 otherwise.
	 */
	private static String readText(InputStream in, String responseContentType) throws IOException {
		String charset = "UTF-8";
		int at = responseContentType != null ? responseContentType.toLowerCase(Locale.US).indexOf("charset=") : -1;
		if (at >= 0) {
			// Example: text/html; Charset="ISO-8859-1"; x=y gives ISO-8859-1. An unknown name
			// throws UnsupportedEncodingException, which execute records as a failure.
			charset = responseContentType.substring(at + 8).split(";")[0].replace("\"", "").trim();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toString(charset);
	}

	/**
	 * Cancels the request in progress; its result goes to no handler.
	 */
	public void resetConnection() {
		// The handler is cleared first, so a request cut off here reports to no handler. The
		// HttpCallback is still called.
		handler = null;
		// The field is read once into a local, because execute may set it to null between the
		// check and the use.
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}

	public void clearCookies() {
		// This removes every cookie of the app's CookieManager, which is shared with all other
		// clients and WebViews.
		CookieManager.getInstance().removeAllCookies(null);
	}

	/**
	 * The HTTP status of the last request, or -1 when it got none.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public int getMappedStatusCode() {
		return statusCode;
	}

	public String getResponseData() {
		return responseData;
	}

	/**
	 * The first value of the named header of the last reply, or null.
	 */
	public String getResponseHeader(String name) {
		// Header names match regardless of letter case. This returns null when the last request
		// got no headers.
		if (headerFields != null) {
			for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
				if (name.equalsIgnoreCase(field.getKey()) && !field.getValue().isEmpty()) {
					return field.getValue().get(0);
				}
			}
		}
		return null;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * The URL the last reply came from, after any redirects followed.
	 */
	public String getTargetUri() {
		return targetUri;
	}

	public boolean isFollowHtmlRedirect() {
		return allowHtmlRedirect;
	}

	public void setAllowHtmlRedirect(boolean allowHtmlRedirect) {
		this.allowHtmlRedirect = allowHtmlRedirect;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Asks for the reply in this encoding (e.g. gzip); a gzip reply is unpacked.
	 */
	public void setEncodingType(String encodingType) {
		this.encodingType = encodingType;
	}

	public void setLogUrl(boolean logUrl) {
		this.logUrl = logUrl;
	}

	public void setLogResponseData(boolean logResponseData) {
		this.logResponseData = logResponseData;
	}
}
