/*
 * Logs in with the GIS authenticator against the stub gateway and checks the notification codes it
 * broadcasts. login probes the start URL and hands that response, the test user and the AmIOn list
 * to the authenticator. The success test expects a redirection to the welcome page, the online
 * text from the start URL, and a 302 from it again after logoff. The wrong-password test expects a
 * code that isFailure accepts.
 */
package za.velretro.com.auth.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GatewayHandler;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.ConfigAuthResult;
import za.velretro.com.auth.GatewayTestSupport;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.state.HotspotProvider;

/** Job 1: GIS smart-client login and logoff against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class GisLoginTest extends GatewayTestSupport {

    private AuthService login(String password) throws InterruptedException {
        String start = gateway + "gis/start";
        AuthService gis = AuthenticatorFactory.getAuthenticator(HotspotProvider.GIS);
        gis.setAccumulator(new Accumulator("GIS"));
        gis.setUserCreds(GatewayHandler.TEST_USER, password);
        gis.setAuthRetryEnabled(false);
        // The probe's response is the one login starts from, as the connection engine would pass
        // it.
        gis.login(new ConfigAuthResult(probe(start), GatewayHandler.ONLINE_TEXT, GatewayHandler.TEST_USER,
                password, amIOnList(start)));
        return gis;
    }

    @Test
    public void logsInThroughRedirectsProxyAndPollingThenLogsOff() throws Exception {
        AuthService gis = login(GatewayHandler.TEST_PASSWORD);

        GisAuthNotification success = (GisAuthNotification) next(30);
        assertEquals(17050, success.getResponseCode());
        assertEquals(gateway + "gis/welcome", success.getRedirectionUrl());
        // Once logged in, the start URL serves the online text; after the logoff below it must
        // answer 302 again.
        assertTrue(probe(gateway + "gis/start").getResponseBody().contains(GatewayHandler.ONLINE_TEXT));

        // The authenticator also implements LogoffUrlProvider, which supplies the URL for logoff.
        gis.logoff(((LogoffUrlProvider) gis).getLogOffURL());
        assertEquals(150, next(15).getResponseCode());
        assertEquals(302, probe(gateway + "gis/start").getResponseCode());
    }

    @Test
    public void wrongPasswordEndsInTheGatewaysFailureCode() throws Exception {
        login("not-the-password");

        GisAuthNotification failure = (GisAuthNotification) next(30);
        assertEquals(17100, failure.getResponseCode());
        assertTrue(GisAuthNotification.isFailure(failure.getResponseCode()));
    }
}
