/*
 * Performs the GIS logout step of the authentication state machine. On entry it reads the logout
 * URL from the payload and sends a request to it, and LogoutHttpCallback feeds the reply back into
 * handleLogoutResponse or finishLogout. Each outcome handled here ends in finishLogout: a missing
 * payload, a missing URL, an HTTP error, a bad status or an unparsable reply. The machine
 * therefore receives a LogoffDoneEvt that carries the accumulated trace.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.auth.gis.events.LogoffDoneEvt;
import za.velretro.com.auth.gis.payload.LogoutPayload;
import za.velretro.com.http.HttpClient;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public final class LogoutState extends AuthBaseState {

    public LogoutState(StateMachine machine) {
        super("LoggingOutState", machine);
    }

    /**
     * Wraps the shared accumulator, which holds the URL, the GIS message and any error traces
     * added in this state, in a LogoffDoneEvt and posts it. Every caller returns right after
     * calling it.
     */
    final void finishLogout()
    {
        LogoffDoneEvt evt = new LogoffDoneEvt();
        evt.setAccumulator(accumulator);
        super.postEvent(evt);
    }

    final void handleLogoutResponse(HttpResponse response) {
        String respBody = response.getResponseBody();

        AppLogger.logDiagInfo(logTag,"AP/Gateway response: ", respBody, "\n");
        GisMessage gisInfo = new GisParser(logTag).getGISInfo(respBody);

        if (gisInfo == null) {
            AppLogger.info(logTag, "Protocol error. GIS logout tags not found");
            // protocol error, but the logout still completes
            finishLogout();
            return;
        }
        super.addLeafAccumulator(new LeafAccumulator("GISMessage", gisInfo.toString()));
        AppLogger.info(logTag, String.format("received: %s", gisInfo.toString()));

        // Code 150 is logged as success and every other code as a diagnostic, but both branches
        // post the same LogoffDoneEvt. The GIS result reaches the machine only through the
        // GISMessage leaf.
        int respCode = gisInfo.getResponseCode();
        switch (respCode) {
            case (150): {
                AppLogger.info(logTag, "Logout success");
                finishLogout();
                break;
            }
            default: {
                AppLogger.info(logTag, String.format("got GIS response code: %d", respCode));
                AppLogger.logDiagInfoEx(logTag, String.format("GIS logout failed. unkown error %d", respCode));
                finishLogout();
                break;
            }
        }
    }

    @Override
    public final void onEnter() {
        LogoutPayload payload = (LogoutPayload) super.getPayload();
        if (payload == null)
        {
            AppLogger.error(logTag, "logout payload is null, posting logut success");
            finishLogout();
            return ;
        }
        String url = payload.getLogoutUrl();
        if (StringUtils.isNullOrEmpty(url))
        {
            AppLogger.error(logTag, "No GIS logout URL, sending GIS LogOff Success");
            finishLogout();
            return ;
        }
        // The URL is recorded before the request is sent, so it is in the trace even if the
        // request fails.
        super.addLeafAccumulator(new LeafAccumulator("LogoutURL", url));
        ApacheRequestFactory poster = new ApacheRequestFactory();
        HttpClient client = poster.getApacheInstance(StoragePaths.appTag);
        // Both timeouts are 4000 ms, which bounds how long a stalled gateway can hold the connect
        // and read phases.
        client.setConnectTimeout(4000);
        client.setReadTimeout(4000);
        client.sendHttpRequest(url, 0, null, new LogoutHttpCallback(this));
    }
}
