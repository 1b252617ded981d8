/*
 * Checks network assessment from start to finish. The test extracts the bundled client config zip
 * into the bundle config path, loads it, and hands it to the assessor. It then stores one failed
 * connection record and posts two directory networks to the handler, which scores them on another
 * thread. A second test parses an inline INR document and looks up a resource whose expression
 * names only the second and third condition groups. The first test relies on its order of steps:
 * config load, then setConfig, then history, then the assessment posts.
 */
package za.velretro.com.netassess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.velretro.com.R;
import za.velretro.com.Util.ZipUtil;
import za.velretro.com.blacklist.ConnectionDatabase;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ConnectionHistoryRecord;
import za.velretro.com.config.IdentitySearchMode;
import za.velretro.com.config.InrConfigParser;
import za.velretro.com.config.ProfileScope;
import za.velretro.com.config.WifiNetworkRecord;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.e.diagnostics.MessageResource;
import za.velretro.com.networkassess.NetworkAssessHelper;

/**
 * Network assessment as the network list asks for it: the bundled NetworkAssessConfig.XML loaded
 * into the native assessor (the stand-in library of stubs/native) as a later launch does, and each
 * directory network scored from its connection history. The bundled config gives a failed history
 * -30 (level 1) and no history 0 (level 2).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAssessHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a scanned open network with signal -60 at 2412 and attaches a DIRECTORY-mode record
     * with auth method "GIS". Both test networks differ only in SSID and BSSID.
     */
    private static WiFiNetwork directoryNetwork(String ssid, String bssid) {
        WiFiNetwork network = new WiFiNetwork(ssid, bssid, "[ESS]", -60, 2412);
        network.setNetworkRecord(new WifiNetworkRecord(ssid, "", "", "GIS", "", "Open", "",
                IdentitySearchMode.DIRECTORY, 1, "1"));
        return network;
    }

    @Test
    public void eachDirectoryNetworkGetsAConfidenceFromItsHistory() throws Exception {
        ConfigManager config = ConfigManager.getInstance(context);
        ZipUtil.extractZipResource(R.raw.omclientconfig,
                config.makeConfigPath(ProfileScope.Bundle, ConfigOrigin.OmClientConfig, "omclientconfig"));
        config.loadConfig();
        // setConfig is expected to return 1 once the loaded config has been passed to the
        // assessor.
        assertEquals(1, NetworkAssessHelper.getInstance().setConfig());

        // The SSID and BSSID match the "Cafe" network built below, so only that network has
        // history. "Library" has a BSSID that differs in its last byte and has none.
        ConnectionHistoryRecord failed = new ConnectionHistoryRecord();
        failed.setSsid("Cafe");
        failed.setBssid("00:11:22:33:44:01");
        failed.setConnectionStatusCode(17100);
        failed.setTimeStamp("2026-12-12 10:00:00");
        ConnectionDatabase.getInstance(context).recordRecentConnection(failed, 0);

        NetworkAssessHandler handler = NetworkAssessHandler.getInstance();
        handler.setContext(context);
        WiFiNetwork known = directoryNetwork("Cafe", "00:11:22:33:44:01");
        WiFiNetwork fresh = directoryNetwork("Library", "00:11:22:33:44:02");
        // Confidences are filled in asynchronously. -1 marks a network that has not yet been
        // scored, and the wait loop below depends on that.
        handler.postAssessNetwork(known);
        handler.postAssessNetwork(fresh);
        // Polls every 20 ms for up to 10 s, watching only the network posted last, then checks
        // both.
        long end = System.currentTimeMillis() + 10000;
        while (fresh.getConfidence() == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // The network with the failed history gets level 1. The one with no history gets level 2.
        assertEquals(1, known.getConfidence());
        assertEquals(2, fresh.getConfidence());
    }

    @Test
    public void anInrExpressionSkippingTheFirstGroupFindsItsResource() {
        // The expression names no Confidence condition, only AGis (group order 2) and NCafe (group
        // order 3). The first argument "2" therefore does not have to meet C1's EQ 1 for the
        // lookup to match.
        InrConfigParser inr = new InrConfigParser();
        inr.readXML(new ByteArrayInputStream(("<INR><Conditions><Confidences order=\"1\"><Confidence name=\"C1\" op=\"EQ\" val=\"1\"/></Confidences>"
                + "<AuthMethods order=\"2\"><AuthMethod name=\"AGis\" op=\"EQ\" val=\"GIS\"/></AuthMethods>"
                + "<NetworkNames order=\"3\"><NetworkName name=\"NCafe\" op=\"EQ\" val=\"Cafe\"/></NetworkNames></Conditions>"
                + "<Expressions><Expr criteria=\"AGis .AND. NCafe\" msgResId=\"MSG_CAFE\" annResId=\"ANN_CAFE\"/></Expressions></INR>").getBytes()));

        MessageResource resource = inr.getINRResource("2", "GIS", "", "", "Cafe");
        assertNotNull(resource);
        // The annotation id is taken from the expression's annResId attribute.
        assertEquals("ANN_CAFE", resource.getAnnotationId());
    }
}
