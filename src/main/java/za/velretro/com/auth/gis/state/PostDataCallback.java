/*
 * Handles the reply to the credential post from AuthenticateState.postUserdata, passing status 200
 * or 302 on to processHttpResponse.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class PostDataCallback extends HttpResponseHandler {
	final AuthenticateState owner;
	PostDataCallback(AuthenticateState enclosing) {
		super();
		owner = enclosing;
	}
	@Override
	public final void onError(final HttpResponse response) {
		AppLogger.e(owner.logTag, String.format("Http error. Code = %d", response.getResponseCode()));
		owner.addErrorTrace(String.valueOf(response.getResponseCode()), response.getThrowable().getMessage());
		// Every failure here, whether a transport error or an unexpected status, reports 14403,
		// unlike the poll callbacks, which report negative codes as -2.
		owner.notifyAuthFailure(14403);
	}

	@Override
	public final void onSuccess(final HttpResponse response) {
		int responseCode = response.getResponseCode();
		AppLogger.i(owner.logTag, "HTTP code returned(post user data): ", responseCode);
		switch (responseCode) {
			case 200:
			case 302:
				owner.processHttpResponse(response);
				break;
			default:
				AppLogger.e(owner.logTag, String.format("GIS failure: HTTP code = %d", responseCode));
				owner.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
				owner.notifyAuthFailure(14403);
				break;
		}
	}
}
