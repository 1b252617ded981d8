/*
 * Carries one logout URL as a state machine payload; it is fixed at construction and read through
 * getLogoutUrl.
 */
package za.velretro.com.auth.gis.payload;

import za.velretro.com.statemachine.StateMachinePayload;

public final class LogoutPayload extends StateMachinePayload {
    private final String logoutURL;

    public LogoutPayload(final String logoutURL) {
        super();
        this.logoutURL = logoutURL;
    }


    public final String getLogoutUrl() {
        return logoutURL;
    }
}
