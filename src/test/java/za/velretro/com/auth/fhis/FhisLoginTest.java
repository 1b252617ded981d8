package za.velretro.com.auth.fhis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.velretro.com.Util.AmIOnEntry;
import za.velretro.com.Util.StoragePaths;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.auth.AuthService;
import za.velretro.com.auth.GatewayTestSupport;
import za.velretro.com.auth.PreAuthResult;
import za.velretro.com.config.FhisDbParser;
import za.velretro.com.conn.AuthenticatorFactory;
import za.velretro.com.profiler.data.NetworkInfo2;
import za.velretro.com.q.http.HttpResponse;
import za.velretro.com.state.HotspotProvider;

/** Job 3: FHIS classifies the terms page by its footprint, submits the configured form, checks it is on. */
@RunWith(RobolectricTestRunner.class)
public class FhisLoginTest extends GatewayTestSupport {
    private static final String BSSID = "02:00:00:00:01:00";

    @Test
    public void submitsTheConfiguredFormAndFindsItselfOnline() throws Exception {
        FhisDbParser database = new FhisDbParser();
        database.readXML(new ByteArrayInputStream(("<FHISDB><Networks><FHISDATA ssid=\"Cafe\" apmac=\"" + BSSID
                + "\"><Footprints><Footprint regex=\"Accept the terms\"><Success actionid=\"terms\" ttl=\"0\"/>"
                + "</Footprint></Footprints><Actions><Action id=\"terms\"><AutoPlay Replay=\"false\">"
                + "<AutoPlayAction type=\"form\" id=\"terms\"/></AutoPlay></Action></Actions></FHISDATA>"
                + "</Networks></FHISDB>").getBytes(StandardCharsets.UTF_8)));
        NetworkInfo2 network = new NetworkInfo2();
        network.setFhisNetwork(database.getFhisDB());
        network.setSsid("Cafe");
        network.setBssid(BSSID);
        String start = gateway + "fhis/start";
        HttpResponse landing = probe(start);

        AuthService fhis = AuthenticatorFactory.getAuthenticator(HotspotProvider.FHIS);
        fhis.setAccumulator(new Accumulator("FHIS"));
        // Two AmIOn entries, the second one matching: one probe gives one answer and no retry.
        ArrayList<AmIOnEntry> amIOnList = amIOnList(start);
        amIOnList.add(0, new AmIOnEntry(start, "Some other portal", StoragePaths.appTag));
        fhis.login(new PreAuthResult(landing, landing.getResponseBody(), network, amIOnList));

        assertEquals(22000, next(30).getResponseCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(notifications.isEmpty());
    }
}
