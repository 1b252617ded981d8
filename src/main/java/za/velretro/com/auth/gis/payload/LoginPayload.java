/*
 * Carries login input for the authentication state. The originating server, login URL and an extra
 * value are fixed at construction. The credentials and a retry flag are set later through setters.
 */
package za.velretro.com.auth.gis.payload;

import za.velretro.com.statemachine.StateMachinePayload;

public final class LoginPayload extends StateMachinePayload {
    private final String originatingServer;
    private final String loginURL;
    String username;
    String password;
    /**
     * Defaults to false; AuthenticateState copies it into its RetryPolicy on each login attempt.
     */
    private boolean authRetry;
    private final String extraValue;



    public LoginPayload(final String originatingServer, final String loginURL, final String extraValue) {
        super();
        this.originatingServer = originatingServer;
        this.loginURL = loginURL;
        this.extraValue = extraValue;
    }


    public final boolean getAuthRetry() {
        return authRetry;
    }

    public final String getLoginURL() {
        return loginURL;
    }

    public final String getOriginatingServer() {
        return originatingServer;
    }

    public final String getPassword() {
        return password;
    }

    public final String getUsername() {
        return username;
    }

    public final void setAuthRetry(boolean authRetry) {
        this.authRetry = authRetry;
    }

    /**
     * Sets both credentials together; until this is called, both getters return null.
     */
    public final void setUserCreds(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

}
