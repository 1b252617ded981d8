/*
 * Carries a state's starting input: either a start URL or an HTTP response that has already been
 * received. Either one is paired with an amIOnresponse string, and whichever field the chosen
 * constructor skips stays null.
 */
package za.velretro.com.auth.gis.payload;

import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachinePayload;

public final class StartPayload extends StateMachinePayload {
    private String startURL;
    private final String amIOnresponse;
    private HttpResponse httpResponseData;

    /**
     * Leaves httpResponseData null, so getHttpResonseData returns null for payloads built this
     * way.
     */
    public StartPayload(final String startURL, final String amIOnresponse) {
        super();
        this.startURL = startURL;
        this.amIOnresponse = amIOnresponse;
    }


    /**
     * Leaves startURL null, so callers must check which getter actually holds data.
     */
    public StartPayload(final HttpResponse httpResponseData, final String amIOnresponse) {
        super();
        this.httpResponseData = httpResponseData;
        this.amIOnresponse = amIOnresponse;
    }


    public final String getAmIOnresponse() {
        return amIOnresponse;
    }


    public final HttpResponse getHttpResonseData() {
        return httpResponseData;
    }

    public final String getStartUrl() {
        return startURL;
    }

}
