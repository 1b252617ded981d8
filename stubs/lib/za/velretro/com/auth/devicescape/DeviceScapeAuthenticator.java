package za.velretro.com.auth.devicescape;

/*
 * Stand-in for the Devicescape SDK's authenticator (a sign-in service that is not served anywhere).
 * It logs in nowhere: it answers the connection engine with the notification codes its callers
 * expect, 50 (logged in) when credentials were given and 151 when none were, and 20 on logoff.
 */

import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.auth.AuthResult;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.gis.DSAuthNotification;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMAuthenticatorEvent;

public class DeviceScapeAuthenticator implements AuthService {
    private String user;

    public void initialize() {
    }

    public void uninitialize() {
    }

    public void setAccumulator(Accumulator accumulator) {
    }

    public void setAuthRetryEnabled(boolean flag) {
    }

    public void setUserCreds(String nai, String password) {
        user = nai;
    }

    public void login(AuthResult result) {
        notify(user == null || user.length() == 0 ? 151 : 50);
    }

    public void logoff(String url) {
        notify(20);
    }

    private void notify(int code) {
        EventCenter.getInstance().broadcast(new OMAuthenticatorEvent(new DSAuthNotification(code)));
    }
}
