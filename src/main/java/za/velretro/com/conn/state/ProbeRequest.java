package za.velretro.com.conn.state;

import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.statemachine.StateMachinePayload;

/**
 * Simple vo indicating if a {@link PreAuthProbeState} is required for the possible authType.
 *
 */
public final class ProbeRequest extends StateMachinePayload {

    /**
     * Fixed at construction; the HTTP response is attached afterwards through its setter.
     */
    private boolean probeRequired;

    private HttpResponse  httpResponse;

    /**
     *
     * @param mode true/false depending on probe required or not.
     */
    public ProbeRequest(boolean mode) {

        probeRequired = mode;
    }

    /**
     * @return the httpResponse
     */
    public final HttpResponse getHttpResponse() {
        // Null until setHttpResponse is called.
        return httpResponse;
    }

    /**
     * Returns true if a pre auth probe is required for the auth method chosen.
     *
     * @return probe requirement true/false.
     */
    public final boolean getProbeRequired() {
        return probeRequired;
    }

    /**
     * @param httpResponse the httpResponse to set
     */
    public final void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }
}
