/*
 * Broadcasts connection progress events through the event center and watches the SQM helper's two
 * queue directories on disk. The collector URL is set by writing the profile's
 * ServiceInterface.XML and reloading config. It is first pointed at an unreachable URL so records
 * pile up, then at the local collector so the next event sends everything queued. initReceiver is
 * called before any progress is broadcast so that the helper sees the events.
 */
package za.velretro.com.sqm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SqmCollectorHandler;
import stubserver.StubServer;
import za.velretro.com.Util.MemoryUtil;
import za.velretro.com.accumulator.Accumulator;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.ConfigOrigin;
import za.velretro.com.config.ProfileScope;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

/**
 * Connection records as the activated client makes them from connection progress: queued as files,
 * sent to the SQM collector stand-in, removed when taken and kept when the upload fails; the same
 * for the false-positive record of a network that failed.
 */
@RunWith(RobolectricTestRunner.class)
public class SqmHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Points the profile's ServiceInterface.XML at a collector, as a profile update would. */
    private void collector(String url) throws Exception {
        ConfigManager config = ConfigManager.getInstance(context);
        File file = new File(config.makeConfigPath(ProfileScope.Profile, ConfigOrigin.None, "ServiceInterface.XML"));
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("<ServiceInterface><SQMConnectionURL>" + url + "</SQMConnectionURL>"
                    + "<SQMFalsePositiveURL>" + url + "</SQMFalsePositiveURL></ServiceInterface>");
        }
        config.loadConfig();
    }

    /**
     * One file per queued connection record. The count of these files is what the test tracks.
     */
    private File[] queued() {
        return MemoryUtil.getSubDirectory(context, "SQM", "Queued/SQMConnection").listFiles();
    }

    private File[] falsePositives() {
        return MemoryUtil.getSubDirectory(context, "SQM", FalsePositiveRecord.QUEUE_DIR).listFiles();
    }

    /**
     * Builds a minimal Connection accumulator holding an SSID and a start time and broadcasts
     * progress in the given state. It idles the main looper so listeners posted there run. It then
     * polls for up to 10 s until both queues hold the expected counts. The closing 200 ms pause
     * gives work still running after the counts match time to finish before the next event.
     */
    private void progress(ConnectionState state, WiFiNetwork network, int queuedAfter, int falsePositivesAfter)
            throws InterruptedException {
        Accumulator accumulator = new Accumulator("Connection");
        Accumulator networkInfo = new Accumulator("NetworkInfo");
        networkInfo.addLeafAccumulator(new LeafAccumulator("ssid", network.ssid));
        accumulator.addAccumulator(networkInfo);
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionStartTime", "2026-12-12T10:00:00Z"));
        EventCenter.getInstance().broadcast(new OMConnectionProgressEvent(state, network, ConnectionOrigin.USER_CONN, 0, accumulator, null));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 10000;
        while ((queued().length != queuedAfter || falsePositives().length != falsePositivesAfter)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }

    @Test
    public void recordsAreKeptUntilTheCollectorTakesThem() throws Exception {
        String url = StubServer.start().baseUrl() + "/sqm/connection";
        SqmHelper.getInstance(context).initReceiver();
        WiFiNetwork network = new WiFiNetwork("Cafe", "00:11:22:33:44:55", "[ESS]", -50, 2412);
        int before = SqmCollectorHandler.received().size();

        collector("http://127.0.0.1:9/closed");
        // With this flag set, the AMION_FAILED progress also queues a false-positive record,
        // giving counts of 1 and 1. CONNECTED and DISCONNECTED then add only connection records,
        // giving 2/1 and 3/1.
        network.setSendFalsePositiveRecord(true);
        progress(ConnectionState.AMION_FAILED, network, 1, 1);
        progress(ConnectionState.CONNECTED, network, 2, 1);
        progress(ConnectionState.DISCONNECTED, network, 3, 1);
        assertEquals(3, queued().length);
        assertEquals(1, falsePositives().length);

        collector(url);
        // Once the reachable collector is set, one more CONNECTED event flushes everything: 3
        // queued records + 1 new record + 1 false positive = 5 received, and both queues end up
        // empty.
        progress(ConnectionState.CONNECTED, network, 0, 0);
        assertEquals(0, queued().length);
        assertEquals(0, falsePositives().length);
        List<String> received = SqmCollectorHandler.received();
        assertEquals(before + 5, received.size());
        int stops = 0;
        int falsePositiveRecords = 0;
        // Only records received during this test are checked, starting at index before. Exactly
        // one of them has the stop stage and exactly one is a false-positive record.
        for (String record : received.subList(before, received.size())) {
            assertTrue(record.contains("Cafe"));
            stops += record.contains("<stage>stop</stage>") ? 1 : 0;
            falsePositiveRecords += record.contains("<falsePositive>") ? 1 : 0;
        }
        assertEquals(1, stops);
        assertEquals(1, falsePositiveRecords);
    }
}
