/*
 * Routes the result of each GIS lookup request back into LookupState. Replies with status 200 or
 * 302 go to processHttpResponse, which may issue the next request. Transport errors and other
 * statuses record an error trace and end the lookup through notifyLookupFailure.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class LookupHttpCallback extends HttpResponseHandler {

    final LookupState lookupState;

    LookupHttpCallback(LookupState state)
    {
        super();
        lookupState = state;
    }

    @Override
    public final void onError(HttpResponse response) {

        AppLogger.error(lookupState.logTag, String.format("Http error. Code = %d", response.getResponseCode()));
        lookupState.addErrorTrace(String.valueOf(response.getResponseCode()), response.getThrowable().getMessage());
        lookupState.notifyLookupFailure(-2);
    }

    @Override
    public final void onSuccess(HttpResponse response) {

        int code = response.getResponseCode();

        switch (code) {
            case (200):
            case (302): {
                lookupState.processHttpResponse(response);
                break;
            }
            default: {
                AppLogger.error(lookupState.logTag, String.format("GIS failure: HTTP code = %d", code));
                lookupState.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
                // A negative code cannot be a real HTTP status, so it is reported as -2, the same
                // code used for a transport error. Any other unexpected status, such as 404, is
                // reported as 17001.
                if (code < 0) {
                    lookupState.notifyLookupFailure(-2);
                } else {
                    lookupState.notifyLookupFailure(17001);
                }
                break;
            }
        }
    }
}
