package za.velretro.com.conn.state;

import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;

/**
 * Event emitted by the state machine for the login result for Captive Portal and Firehose.
 *
 */
public final class LoginResultEvent extends NetworkConnectionEvent {

    /**
     * Zero means the login succeeded; any other value means it failed.
     */
    protected final int loginResult;
    protected final HotspotProvider authMethod;

    /**
     * Component constructor
     *
     * @param loginResult 0 Login Success, otherwise login failure.
     * @param connectionMode indicates the connection mode
     * @param authMethod hotspot provider corresponding to the auth mechanism used.
     */
    public LoginResultEvent(int loginResult,
                            HotspotProvider authMethod,
                            ConnectionOrigin connectionMode,
                            WiFiNetwork network) {
        super(connectionMode,network);
        this.loginResult = loginResult;
        this.authMethod = authMethod;
    }

    /**
     * @return the HotspotProvider auth method
     */
    public final HotspotProvider getAuthMethod() {

        return authMethod;
    }

    /**
     * @return loginResult
     */
    public final int getLoginResult() {

        return loginResult;
    }


}
