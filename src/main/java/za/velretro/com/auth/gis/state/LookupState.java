/*
 * Finds the GIS login endpoint by following a chain of HTTP responses from a starting URL. onEnter
 * resets the per-lookup fields, and startLookup either processes a response already held in the
 * StartPayload or requests the start URL. Each reply returns through LookupHttpCallback to
 * processHttpResponse. That method either dispatches a parsed GIS message or falls back to
 * handleNoGisTags, which follows a 302 Location or a meta-refresh URL via continueLookup. The
 * chain ends when an AuthenticateEvt, AuthSuccessEvt or LookupFailedEvt is posted.
 */
package za.velretro.com.auth.gis.state;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.auth.gis.message.GisMessage;
import za.velretro.com.auth.gis.message.GisParser;
import za.velretro.com.auth.gis.events.AuthSuccessEvt;
import za.velretro.com.auth.gis.events.AuthenticateEvt;
import za.velretro.com.auth.gis.events.LookupFailedEvt;
import za.velretro.com.auth.gis.payload.StartPayload;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.q.http.ApacheRequestFactory;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachine;

public class LookupState extends AuthBaseState {

    public LookupState(String name, StateMachine machine) {

        super(name, machine);
    }

    public LookupState(StateMachine machine) {

        this("LookupState", machine);
    }

    /**
     * Counts 302 and meta-refresh hops for one lookup; reset in onEnter and capped at 6 in handleNoGisTags.
     */
    protected int redirectCount;
    /**
     * Holds the URL of the latest request sent by continueLookup. processProxyResposne reuses it
     * when a proxy message gives no next URL, so that URL is requested again.
     */
    String lastUrl;
    /**
     * Holds the start URL of the lookup, which is overwritten in startLookup whenever a payload is
     * present. It becomes the first argument of AuthenticateEvt.
     */
    String sniffUrl;

    /**
     * Records the current redirect count and URL as leaves, then sends the request with a
     * LookupHttpCallback. That callback routes the reply to processHttpResponse or
     * notifyLookupFailure.
     */
    public void continueLookup(String url) {

        AppLogger.info(logTag, String.format("lookup URL: %s", url));
        super.addLeafAccumulator(new LeafAccumulator("GISRedirectCount", String.valueOf(redirectCount)));
        super.addLeafAccumulator(new LeafAccumulator("LookupURL", url));
        ApacheRequestFactory poster = new ApacheRequestFactory();
        poster.getApacheInstance(StoragePaths.appTag).sendHttpRequest(url, 0, null, new LookupHttpCallback(this));
        lastUrl = url;
    }

    /**
     * Handles a 200 or 302 reply that carries no GIS tags. Each exit either posts exactly one
     * event or calls continueLookup with the next hop URL.
     */
    public void handleNoGisTags(HttpResponse response) {

        String respBody;
        String url;
        int code = response.getResponseCode();
        switch (code) {
            case (200): {

                respBody = response.getResponseBody();
                StartPayload payload = (StartPayload) super.getPayload();
                String amIOnResponse = payload.getAmIOnresponse();
                if (!StringUtils.isNullOrEmpty(amIOnResponse)) {
                    if (respBody.contains(amIOnResponse)) {
                        AppLogger.logDiagInfoEx(logTag, "GIS already logged in");
                        AuthSuccessEvt evt = new AuthSuccessEvt(null, 14407, null);
                        evt.setAccumulator(accumulator);
                        super.postEvent(evt);
                        return;
                    }
                }

                url = new GisParser(logTag).getMetarefreshURL(respBody);
                if (StringUtils.isNullOrEmpty(url)) {
                    // no GIS redirection information to go further
                    AppLogger.logDiagInfoEx(logTag, "Error: location not GIS capable");
                    notifyLookupFailure(17103);
                    return;
                }
                // The counter rises only after a meta-refresh URL is found, so a page without one
                // fails with 17103 and uses no hop. A seventh hop (7 > 6) fails with 17502.
                if (++redirectCount > 6) {
                    AppLogger.logDiagInfoEx(logTag, "GIS failure, redirect count exceeded!!!");
                    notifyLookupFailure(17502);
                    return;
                }
                AppLogger.info(logTag, "got metarefresh URL: " + url);
                break;
            }
            case (302): {
                // For a 302 the counter rises before the Location header is read, so a reply
                // without the header still counts as a hop. If redirectCount is 6 on entry, it
                // becomes 7 and the lookup fails with 17502 before any parsing.
                if (++redirectCount > 6) {
                    AppLogger.logDiagInfoEx(logTag, "GIS failure, redirect count exceeded!!!");
                    notifyLookupFailure(17502);
                    return;
                }

                url = new GisParser(logTag).getRedirectURL(response);
                if (StringUtils.isNullOrEmpty(url)) {
                    AppLogger.logDiagInfoEx(logTag, "Error: 302 Location header not found");
                    notifyLookupFailure(14402);
                    return;
                }
                AppLogger.info(logTag, "got redirect URL: " + url);
                break;
            }
            // The callback passes only 200 and 302 replies here. A response held in StartPayload,
            // however, can arrive through startLookup with any status.
            default: {
                AppLogger.logDiagInfoEx(logTag, String.format("unhandled Http status code: %d", code));
                super.addErrorTrace(String.valueOf(code), response.getResponseBody());
                notifyLookupFailure(-2);
                return;
            }
        }

        // continue the lookup with the extracted URL
        continueLookup(url);
    }

    /**
     * Stores the error code with the string "0" through addAuthenticationResult. It then posts a
     * LookupFailedEvt that carries the same code and the shared accumulator.
     */
    protected void notifyLookupFailure(int error) {

        addAuthenticationResult(error, "0");
        LookupFailedEvt evt = new LookupFailedEvt(error);
        evt.setAccumulator(accumulator);
        super.postEvent(evt);
    }

    @Override
    public void onEnter() {

        // The base onEnter runs first. The fields are then reset so that re-entering the state
        // starts a fresh lookup with zero redirects and an empty previous URL.
        super.onEnter();

        redirectCount = 0;
        lastUrl = "";
        sniffUrl = "http://sniff.gslb.example";
        startLookup((StartPayload) getPayload());
    }

    /**
     * Dispatches on message type, then on response code. Type 100 with code 0 records the login
     * URL, location id and location name, then posts AuthenticateEvt with the start URL and the
     * login and abort URLs. Type 110 with code 200 continues through processProxyResposne. The
     * known error pairs map to 17105 or 17255, and anything else maps to 17001.
     */
    protected void processGISInfo(GisMessage gisMsg) {

        super.addLeafAccumulator(new LeafAccumulator("GISMessage", gisMsg.toString()));
        int messageType = gisMsg.getMessageType();
        int responseCode = gisMsg.getResponseCode();

        AppLogger.info(logTag, String.format("message type: %d, responseCode: %d", messageType, responseCode));

        switch (messageType) {
            case (100): {
                switch (responseCode) {
                    case (0): {
                        super.addLeafAccumulator(new LeafAccumulator("loginUrl", gisMsg.getLoginURL()));
                        super.addLeafAccumulator(new LeafAccumulator("locationId", gisMsg.getAccessLocation()));
                        super.addLeafAccumulator(new LeafAccumulator("locationDescription", gisMsg.getLocationName()));
                        AuthenticateEvt evt = new AuthenticateEvt(sniffUrl, gisMsg.getLoginURL(), gisMsg.getAbortLoginURL());
                        evt.setAccumulator(accumulator);
                        super.postEvent(evt);
                        break;
                    }
                    case (105): {
                        AppLogger.logDiagInfoEx(logTag, String.format("message type: INITIAL_REDIRECT, response code: %d", responseCode));
                        notifyLookupFailure(17105);
                        break;
                    }
                    case (255): {
                        AppLogger.logDiagInfoEx(logTag, String.format("message type: INITIAL_REDIRECT, response code: %d", responseCode));
                        notifyLookupFailure(17255);
                        break;
                    }
                    default: {
                        AppLogger.logDiagInfoEx(logTag, String.format("unhandled GIS response code during INITIAL_REDIRECT: %d", responseCode));
                        notifyLookupFailure(17001);
                        break;
                    }
                }
                break;
            }
            case (110): {
                switch (responseCode) {
                    case (200): {
                        AppLogger.logDiagInfoEx(logTag, String.format("message type: PROXY_DETECTED, response code: %d", responseCode));
                        processProxyResposne(gisMsg);
                        break;
                    }
                    case (255): {
                        AppLogger.logDiagInfoEx(logTag, String.format("message type: PROXY_DETECTED, response code: %d", responseCode));
                        notifyLookupFailure(17255);
                        break;
                    }
                    default: {
                        AppLogger.logDiagInfoEx(logTag, String.format("unhandled GIS response code for message PROXY_DETECTED: %d", responseCode));
                        notifyLookupFailure(17001);
                        break;
                    }
                }
                break;
            }
            default: {
                AppLogger.logDiagInfoEx(logTag, String.format("unhandled message type: %d", messageType));
                notifyLookupFailure(17001);
                break;
            }
        }
    }

    public void processHttpResponse(HttpResponse response) {

        String respBody = response.getResponseBody();

        AppLogger.logDiagInfo(logTag, "AP/Gateway response: ", respBody, "\n");
        GisMessage gisInfo = new GisParser(logTag).getGISInfo(respBody);
        if (gisInfo != null) {
            AppLogger.info(logTag, String.format("Parsed info: %s", gisInfo.toString()));
            processGISInfo(gisInfo);
        } else {

            // build an accumulator, add the whole response, then proceed
            Accumulator authDiscAccum = new Accumulator("AuthDiscovery");
            // The URL and the full body go into a separate AuthDiscovery child accumulator, so
            // each hop without tags is kept in the trace.
            authDiscAccum.addLeafAccumulator(new LeafAccumulator("URL", response.getURL()));
            authDiscAccum.addLeafAccumulator(new LeafAccumulator("Response", respBody));
            addAccumulator(authDiscAccum);

            // no GIS tags, fall back to handling by HTTP status
            handleNoGisTags(response);
        }
    }

    protected void processProxyResposne(GisMessage proxy) {

        if (proxy == null) {
            AppLogger.error(logTag, "null GISMessage object received");
            notifyLookupFailure(17001);
            return;
        }

        // The delay is in seconds and the current thread sleeps delay * 1000 ms; for example, 3
        // becomes 3000 ms before the next request.
        int sleepSec = proxy.getDelay();
        if (sleepSec > 0) {
            AppLogger.info(logTag, String.format("Proxy sleep value: %d", sleepSec));
            try {
                Thread.sleep(proxy.getDelay() * 1000);
            } catch (InterruptedException e) {
                AppLogger.logDiagInfoEx(logTag, "processProxyResposne Proxy Detect Sleep Interrupted");
            }
        }

        String url = proxy.getNextURL();
        AppLogger.logDiagInfoEx(logTag, "processing next url from proxy: ",
                StringUtils.isNullOrEmpty(url) ? "empty next url" : url);
        if (StringUtils.isNullOrEmpty(url)) {
            url = lastUrl;
        }

        // add an accumulator and proceed with the lookup
        Accumulator authTraceAccum = new Accumulator("AuthLoginURLTrace");
        authTraceAccum.addLeafAccumulator(new LeafAccumulator("URL", url));
        super.addAccumulator(authTraceAccum);

        continueLookup(url);
    }

    /**
     * A response already held in the payload is processed without a new request, and its URL
     * becomes sniffUrl. Otherwise the payload's start URL is requested. A null payload fails with
     * 17001.
     */
    protected void startLookup(StartPayload payload) {

        if (payload == null) {
            AppLogger.error(logTag, "No sniff URL configured");
            notifyLookupFailure(17001);
            return;
        }

        HttpResponse response = payload.getHttpResonseData();
        if (response != null) {
            sniffUrl = response.getURL();
            processHttpResponse(response);
        } else {
            sniffUrl = payload.getStartUrl();
            continueLookup(sniffUrl);
        }
    }
}
