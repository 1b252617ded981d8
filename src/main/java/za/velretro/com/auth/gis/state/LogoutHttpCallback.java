/*
 * Routes the outcome of the GIS logout request back into LogoutState. Replies with status 200 or
 * 302 go to handleLogoutResponse for parsing. Transport errors and any other status are recorded
 * as an error trace, and the logout is then ended directly.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.q.http.HttpResponseHandler;

final class LogoutHttpCallback extends HttpResponseHandler {

    final LogoutState state;

    LogoutHttpCallback(LogoutState state)
    {
        super();
        this.state = state;
    }

    @Override
    public final void onError(HttpResponse response) {
        AppLogger.error(state.logTag, String.format("Http error. Code = %d", response.getResponseCode()));
        // The trace pairs the status code, as text, with the throwable's message.
        state.addErrorTrace(String.valueOf(response.getResponseCode()), response.getThrowable().getMessage());
        // any error still finishes the logout
        state.finishLogout();
    }

    @Override
    public final void onSuccess(HttpResponse response) {

        int code = response.getResponseCode();
        AppLogger.info(state.logTag, "HTTP code returned(logoff state): ", code);
        switch (code) {
            case (200):
            case (302): {
                state.handleLogoutResponse(response);
                break;
            }
            // Any other status, such as 404 or 500, skips parsing. The raw body is kept in the
            // error trace and the logout still completes.
            default: {
                AppLogger.error(state.logTag, String.format("GIS logout failure: HTTP code = %d", code));
                state.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
                state.finishLogout();
                break;
            }
        }
    }
}
