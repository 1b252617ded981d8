/*
 * Handles the HTTP reply to one request issued by CaptchaPollingState.continuePolling, and keeps
 * the polled URL for logging. Status 200 or 302 passes the response to the owning state's
 * processHttpResponse. A transport error or any other status records an ErrorTrace and posts a
 * captcha failure.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class CaptchaPollCallback extends HttpResponseHandler {
	final CaptchaPollingState owner;
	final String pollURL;
	
	CaptchaPollCallback(CaptchaPollingState enclosing, String url) {
		super();
		owner = enclosing;
		pollURL = url;
	}
	@Override
	public final void onError(final HttpResponse response) {
		AppLogger.e(owner.logTag, String.format("Captcha polling error: URL=%s HttpStatusCode=%d", pollURL, response.getResponseCode()));
		// Expects the error response to carry a throwable, whose message becomes the trace detail.
		owner.addErrorTrace(String.valueOf(response.getResponseCode()), response.getThrowable().getMessage());
		owner.notifyCaptchaFailure(-2);
	}
	@Override
	public final void onSuccess(final HttpResponse response) {
		int responseCode = response.getResponseCode();
		AppLogger.i(owner.logTag, "HTTP code returned(captcha polling): ", responseCode);
		switch (responseCode) {
			case 200:
			case 302:
				owner.processHttpResponse(response);
				break;
			default:
				AppLogger.e(owner.logTag, String.format("GIS failure: HTTP code = %d", responseCode));
				owner.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
				// Negative codes report -2, the same cause onError uses; any other status, such as
				// 404, reports 17001.
				owner.notifyCaptchaFailure(responseCode < 0 ? -2 : 17001);
				break;
		}
	}
}
