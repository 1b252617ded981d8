package za.velretro.com.auth.gis;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AmIOnHandler;
import stubserver.GatewayHandler;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.ConfigAuthResult;
import za.velretro.com.auth.GatewayTestSupport;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.state.HotspotProvider;

/** Job 2: the captcha variants of the gateway login. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaLoginTest extends GatewayTestSupport {

    private void login(HotspotProvider provider, String variant) throws InterruptedException {
        String start = gateway + variant + "/start";
        AuthService auth = AuthenticatorFactory.getAuthenticator(provider);
        auth.setAccumulator(new Accumulator(variant));
        auth.setUserCreds(GatewayHandler.TEST_USER, GatewayHandler.TEST_PASSWORD);
        auth.login(new ConfigAuthResult(probe(start), GatewayHandler.ONLINE_TEXT, GatewayHandler.TEST_USER,
                GatewayHandler.TEST_PASSWORD, amIOnList(start)));
    }

    private CaptchaNotification nextCaptcha(CaptchaState expected) throws InterruptedException {
        CaptchaNotification notification = (CaptchaNotification) next(30);
        assertEquals(expected, notification.getCaptchaState());
        return notification;
    }

    /** The captcha is shown, solved in the page, and the login then ends in success. */
    private void solveTheCaptchaAndLogIn(String variant) throws Exception {
        CaptchaNotification shown = nextCaptcha(CaptchaState.DisplayCaptcha);
        assertEquals(gateway + variant + "/captcha", shown.getCaptchaUrl());
        solveCaptcha(shown.getCaptchaUrl());

        nextCaptcha(CaptchaState.CaptchaSuccess);
        assertEquals(17050, next(30).getResponseCode());
    }

    @Test
    public void gcShowsTheCaptchaAfterTheCredentialsAndLogsInOnceItIsSolved() throws Exception {
        login(HotspotProvider.GC, "gc");

        solveTheCaptchaAndLogIn("gc");
    }

    @Test
    public void cgShowsTheCaptchaBeforeTheCredentialsThenLogsInAfreshAtEveryLogin() throws Exception {
        // The fresh lookup after the captcha starts from the app's own AmIOn URL, which the gateway holds.
        AmIOnHandler.setCaptivePortal(gateway + "cg/start");
        // The authenticator is kept between logins; each login gets its own captcha rounds.
        for (int login = 0; login < 4; login++) {
            GatewayHandler.reset();
            login(HotspotProvider.CG, "cg");
            solveTheCaptchaAndLogIn("cg");
            AuthService cg = AuthenticatorFactory.getAuthenticator(HotspotProvider.CG);
            cg.logoff(((LogoffUrlProvider) cg).getLogOffURL());
            assertEquals(150, next(15).getResponseCode());
        }
    }

    @After
    public void leaveTheCaptivePortal() {
        AmIOnHandler.setCaptivePortal(null);
    }
}
