/*
 * Points the AmIOn check at the gateway's FHIS start page and, through reflection, loads an inline
 * rule document into the pre-auth parser held by the config manager. It then runs pre-auth
 * processing and waits for the landing page response to reach the callback. Finally it asks for
 * the action for network "Cafe" and expects the second rule to win. That rule combines a regex
 * condition, an XPath condition and a negated regex.
 */
package za.velretro.com.preauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AmIOnHandler;
import stubserver.GatewayHandler;
import stubserver.StubServer;
import za.velretro.com.Util.App;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.PreAuthParser;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.t.model.ProfileHolder;

/** Job 4: the landing page behind the AmIOn URL is classified by the profile's conditions. */
@RunWith(RobolectricTestRunner.class)
public class PreAuthProcessorTest {

    @After
    public void leaveTheCaptivePortal() {
        // The captive portal setting is static on AmIOnHandler, so it is cleared to keep it from
        // carrying into other tests.
        AmIOnHandler.setCaptivePortal(null);
    }

    @Test
    public void landingPageIsClassifiedByRegexAndXPathConditions() throws Exception {
        // Clears the gateway's state before a new portal URL is set on a newly started server.
        GatewayHandler.reset();
        AmIOnHandler.setCaptivePortal(StubServer.start().baseUrl() + "/gateway/fhis/start");
        // preAuthConfig is private in ConfigManager. Reflection reaches the parser instance the
        // manager already holds, and readXML feeds these rules into it.
        Field field = ConfigManager.class.getDeclaredField("preAuthConfig");
        field.setAccessible(true);
        ((PreAuthParser) field.get(ConfigManager.getInstance(App.getContext()))).readXML(new ByteArrayInputStream((
                "<PreAuth><Conditions>"
                + "<Condition id=\"terms\" state=\"exists\" type=\"regex\" value=\"Accept the terms\"/>"
                + "<Condition id=\"form\" state=\"exists\" type=\"xpath\" path=\"//form[@id='terms']\"/>"
                + "<Condition id=\"signin\" state=\"exists\" type=\"regex\" value=\"Sign in with your account\"/>"
                + "</Conditions><Network name=\"Cafe\" matchType=\"exact\" followHTMLRedirect=\"Yes\"><Actions>"
                + "<Action><PassCriteria>signin</PassCriteria><Execute command=\"useAuth\" value=\"GIS\"/></Action>"
                + "<Action><PassCriteria>terms.AND.form.AND.NOT.signin</PassCriteria>"
                + "<Execute command=\"useAuth\" value=\"FHIS\"/></Action>"
                + "</Actions></Network></PreAuth>").getBytes(StandardCharsets.UTF_8)));
        // A blocking queue carries the response out of the callback, whichever thread it runs on.
        final LinkedBlockingQueue<HttpResponse> landing = new LinkedBlockingQueue<HttpResponse>();

        PreAuthProcessor.getInstance().doPreAuthProcessing(true, new PreAuthCallback() {
            @Override
            public void onFinish(HttpResponse response) {
                landing.add(response);
            }
        });
        // Up to 500 rounds of idling the main looper and sleeping 20 ms. Work posted to the main
        // looper runs under Robolectric only when the looper is idled.
        for (int i = 0; i < 500 && landing.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        HttpResponse response = landing.poll();
        assertNotNull(response);
        // For FHIS to come back, the first action's criteria (signin) must fail. Then "terms AND
        // form AND NOT signin" must hold on the landing page, meaning both the terms text and the
        // form with id terms are present.
        ProfileHolder action = PreAuthProcessor.getInstance().getPreAuthAction("Cafe", "02:00:00:00:01:00", response);
        assertNotNull(action);
        assertEquals("useAuth", action.details.command);
        assertEquals("FHIS", action.details.value);
    }
}
