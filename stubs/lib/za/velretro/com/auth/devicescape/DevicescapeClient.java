package za.velretro.com.auth.devicescape;

/*
 * Stand-in for the Devicescape SDK's client registration (a sign-in service that is not served
 * anywhere): it only keeps the client id it was registered with.
 */

import za.velretro.com.Util.AppLogger;

public class DevicescapeClient {
    static String registeredClientId;

    public void regsiter(String clientId) {
        registeredClientId = clientId;
        AppLogger.info("OM.DevicescapeClient", "registered client ", clientId);
    }
}
