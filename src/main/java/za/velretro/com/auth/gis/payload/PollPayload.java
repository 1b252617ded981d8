/*
 * Carries the first URL a captcha polling state requests; it is fixed at construction and visible
 * to subclasses.
 */
package za.velretro.com.auth.gis.payload;

import za.velretro.com.statemachine.StateMachinePayload;

public class PollPayload extends StateMachinePayload {
    protected final String pollURL;

    public PollPayload(String pollURL) {
        this.pollURL = pollURL;
    }

    public String getPollURL() {
        return pollURL;
    }
}
