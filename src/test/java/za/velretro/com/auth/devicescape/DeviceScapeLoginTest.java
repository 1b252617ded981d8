package za.velretro.com.auth.devicescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GatewayHandler;
import za.velretro.com.auth.AuthNotification;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.ConfigAuthResult;
import za.velretro.com.auth.GatewayTestSupport;
import za.velretro.com.auth.gis.DSAuthNotification;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.state.HotspotProvider;

/** Job 5: the Devicescape authenticator (stand-in) reports the codes LoggingInState reads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScapeLoginTest extends GatewayTestSupport {

    @Test
    public void reportsAccessWithCredentialsNoneWithoutAndLogoff() throws Exception {
        String start = gateway + "gis/start";
        AuthService ds = AuthenticatorFactory.getAuthenticator(HotspotProvider.DeviceScape);
        ds.setAuthRetryEnabled(true);

        ds.login(new ConfigAuthResult(probe(start), GatewayHandler.ONLINE_TEXT, null, null, amIOnList(start)));
        AuthNotification refused = next(15);
        assertTrue(refused instanceof DSAuthNotification);
        assertEquals(151, refused.getResponseCode());

        ds.setUserCreds(GatewayHandler.TEST_USER, GatewayHandler.TEST_PASSWORD);
        ds.login(new ConfigAuthResult(probe(start), GatewayHandler.ONLINE_TEXT, GatewayHandler.TEST_USER,
                GatewayHandler.TEST_PASSWORD, amIOnList(start)));
        assertEquals(50, next(15).getResponseCode());

        ds.logoff(null);
        assertEquals(20, next(15).getResponseCode());
    }
}
