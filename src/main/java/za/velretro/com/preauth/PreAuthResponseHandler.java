package za.velretro.com.preauth;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.http.HttpCallback;
import za.velretro.com.http.HttpClient;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.q.http.HttpResponse;

/**
 * HTTP response handler for HTTP response received when a preauth URI is
 * accessed prior to logging into a WiFi hotspot.
 */
final class PreAuthResponseHandler implements HttpCallback {

	/**
	 * Used to determine if meta refresh urls should be followed
	 */
	private boolean followMetaRefresh = false;
	
	HttpClient httpClient = null;

	/**
	 * Held weakly so a pending request does not keep the processor alive.
	 */
	private final WeakReference processorRef;

	/**
	 * Counts the meta refresh hops followed since the processing started; each hop's handler
	 * takes the count over from the processor.
	 */
	private int redirectCount;

	public PreAuthResponseHandler(PreAuthProcessor processor,
			boolean followMetaRefresh) {
		super();
		processorRef = new WeakReference(processor);
		redirectCount = processor.metaRefreshCount;
		this.followMetaRefresh = followMetaRefresh;
		// Create an HTTPClient object
		httpClient = new HttpClient(this, "");
	}

	private void deliverResponse(HttpResponse httpResponse) {
		PreAuthProcessor processor = (PreAuthProcessor) processorRef.get();
		if (null != processor) {
			if (processor.callback != null)
				processor.callback.onFinish(httpResponse);
		}
	}

	@Override
	public final void httpInterfaceCallback(za.velretro.com.http.HttpResponse httpResult) {
		// Serializes callbacks on this handler while it reads the client state.
		synchronized (this) {
			String szResponseData = httpClient.getResponseData();
			// Null response data is treated as an HTTP error.
			if (szResponseData != null) {
				if (followMetaRefresh) {
					// Check if we have to do a redirect
					GisParser gisParser = new GisParser("HttpResponseHandler");
					String szNewURL = gisParser.getMetarefreshURL(szResponseData);
					// At most 3 meta refresh redirects are followed
					if (StringUtils.isNullOrEmpty(szNewURL) || (redirectCount >= 3)) {
						deliverResponse(httpClient.getHttpResponse(httpResult));
					} else {
						redirectCount++;
						// maybe a meta-refresh
						// Save the current URL information
						HttpResponse tempInfo = httpClient.getHttpResponse(httpResult);

						PreAuthProcessor processor = (PreAuthProcessor) processorRef.get();
						if (processor != null) {
							// An absolute URL is requested directly; the next handler carries on
							// with this hop count.
							processor.metaRefreshCount = redirectCount;
							if (szNewURL.toLowerCase(Locale.US).startsWith("http")
							|| szNewURL.toLowerCase(Locale.US).startsWith("https")) {
								processor.sendPreAuthRequest(szNewURL, followMetaRefresh);
							} else {
								// A relative refresh URL is resolved against the URI the last
								// response came from.
								String szTargetURI = tempInfo.getTargetUri();
								// No point continuing, no usable target URI
								// specified
								if (StringUtils.isNullOrEmpty(szTargetURI)
										|| !(szTargetURI.toLowerCase(Locale.US).startsWith("http")
										|| szTargetURI.toLowerCase(Locale.US).startsWith("https"))) {
									// Without an absolute base URI, a relative URL cannot be
									// resolved, so the callback gets null.
									if (processor.callback != null) processor.callback.onFinish(null);
								} else {
									// do the meta-refresh url resolution
									try {
										URI targetURI = new URI(szTargetURI);
										URI newTargetURI = targetURI.resolve(szNewURL);
										URL resolvedUrl = newTargetURI.toURL();
										processor.sendPreAuthRequest(resolvedUrl
												.toString(), followMetaRefresh);
									} catch (URISyntaxException ex) {
										AppLogger.e("HttpResponseHandler", "handleMetaRefreshUrl", ex.getMessage());
										if (processor.callback != null) processor.callback.onFinish(null);
									} catch (MalformedURLException ex) {
										AppLogger.e("HttpResponseHandler", "handleMetaRefreshUrl", ex.getMessage());
										if (processor.callback != null) processor.callback.onFinish(null);
									} catch (Exception ex) {
										AppLogger.e("HttpResponseHandler", "handleMetaRefreshUrl", ex.getMessage());
										if (processor.callback != null) processor.callback.onFinish(null);
									}
								}
							}
						}
					}
				} else {
					// Process the response
					deliverResponse(httpClient.getHttpResponse(httpResult));
				}
			} else {
				// Handle the case of an error
				PreAuthProcessor processor = (PreAuthProcessor) processorRef.get();
				AppLogger.i("HttpResponseHandler", "Got http error: ", httpClient.getHttpResponse(httpResult).getResponseCode(),
						"URL:", httpClient.getHttpResponse(httpResult).getURL());
				// The callback is told of the failure with null and gets no response object.
				if (processor != null && processor.callback != null) {
					processor.callback.onFinish(null);
				}
			}
		}
	}
}
