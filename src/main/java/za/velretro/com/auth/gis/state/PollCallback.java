/*
 * Handles replies to the poll and redirect requests sent by AuthenticateState.continuePolling.
 * Status 200 or 302 passes the response to processHttpResponse. A transport error or any other
 * status records an ErrorTrace and fails the login.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class PollCallback extends HttpResponseHandler {
	final AuthenticateState owner;
	PollCallback(AuthenticateState enclosing) {
		super();
		owner = enclosing;
	}
	@Override
	public final void onError(final HttpResponse response) {
		AppLogger.e(owner.logTag, String.format("Http error. Code = %d", response.getResponseCode()));
		// Expects the error response to carry a throwable, whose message becomes the trace detail.
		owner.addErrorTrace(String.valueOf(response.getResponseCode()), response.getThrowable().getMessage());
		owner.notifyAuthFailure(-2);
	}
	@Override
	public final void onSuccess(final HttpResponse response) {
		int responseCode = response.getResponseCode();
		AppLogger.i(owner.logTag, "HTTP code returned(continue auth polling): ", responseCode);
		switch (responseCode) {
			case 200:
			case 302:
				owner.processHttpResponse(response);
				break;
			default:
				AppLogger.e(owner.logTag, String.format("GIS failure: HTTP code = %d", responseCode));
				owner.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
				// Negative codes report -2, the same cause onError uses; a status such as 500
				// reports 17001.
				owner.notifyAuthFailure(responseCode < 0 ? -2 : 17001);
				break;
		}
	}
}
