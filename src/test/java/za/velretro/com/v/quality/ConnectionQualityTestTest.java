/*
 * Runs the connection quality test from an inline profiler config against a local speed-test
 * server and follows its progress through action events recorded by a listener. The transfers post
 * progress to the main looper, so the test runs that looper one task at a time and advances
 * Robolectric's clock whenever it is idle. One test checks the phase order, the chosen server, the
 * rates, the score label and per-application verdicts. The other cancels a download too large to
 * finish and waits for the events to stop.
 */
package za.velretro.com.v.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;
import za.velretro.com.config.QualityConfigParser;
import za.velretro.com.config.ServiceType;
import za.velretro.com.dispatch.ActionEvent;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;

/** The speed test as the speed-test screen runs it, against the stand-in speed-test server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionQualityTestTest {

    /**
     * Every action carries this prefix. The listener strips it so the assertions can use bare
     * names.
     */
    private static final String PREFIX = "za.velretro.com.";
    /**
     * The test reads this list while the listener adds to it. A copy-on-write list lets those
     * reads iterate without failing on concurrent changes.
     */
    private final List<String> actions = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        EventManager.getInstance().attachListener(new EventListener<ActionEvent>(ActionEvent.class) {
            @Override
            public void onEvent(ActionEvent event) {
                actions.add(event.getAction().substring(PREFIX.length()));
            }
        });
    }

    /**
     * Two download servers are listed, the local one and an unreachable one, so best-server
     * selection must pick the reachable path; there is one upload server. Video needs 800 kbit/s
     * download, which a working local link meets. Voice needs 900000000 kbit/s upload, which it
     * cannot meet. Download, upload and latency each score 100 at their thresholds with weight 1,
     * and packet loss has weight 0, so a full run scores 100, above Good's 90.
     */
    private static QualityConfigParser config(String downloadResource) throws Exception {
        String server = StubServer.start().baseUrl() + "/speedtest";
        String xml = "<ConnectionsProfiler><MonitorQuality EnableManualTest=\"Yes\"/><ProfilerProperties><Quality>"
                + "<Applications><Application Type=\"Video\" MinDownloadKilobitsPerSecond=\"800\"/>"
                + "<Application Type=\"Voice\" MinUploadKilobitsPerSecond=\"900000000\"/></Applications>"
                + "<Range><Value Type=\"Good\" MinScore=\"90\"/><Value Type=\"Poor\" MinScore=\"0\"/></Range><Params>"
                + "<Param Type=\"Download\" Weight=\"1\"><Grades><Grade MinThreshold=\"0.5\" Score=\"100\" Unit=\"MEGABITSPERSECOND\"/></Grades></Param>"
                + "<Param Type=\"Upload\" Weight=\"1\"><Grades><Grade MinThreshold=\"0.5\" Score=\"100\" Unit=\"MEGABITSPERSECOND\"/></Grades></Param>"
                + "<Param Type=\"Latency\" Weight=\"1\"><Grades><Grade MinThreshold=\"0\" Score=\"100\" Unit=\"ms\"/></Grades></Param>"
                + "<Param Type=\"PacketLoss\" Weight=\"0\"><Grades><Grade MinThreshold=\"0\" Score=\"100\" Unit=\"PERCENT\"/></Grades></Param>"
                + "</Params></Quality><SpeedTestConfig><Providers><HTTP>"
                + "<DownloadServers><Server URL=\"" + server + "\"/><Server URL=\"http://127.0.0.1:9/closed\"/></DownloadServers>"
                + "<UploadServers><Server URL=\"" + server + "/upload\"/></UploadServers>"
                + "<ManualTest MaxDownloadTime=\"00:00:20\" MaxUploadTime=\"00:00:20\" DownloadSizeMB=\"1\" UploadSizeMB=\"1\">"
                + downloadResource + "</ManualTest></HTTP></Providers></SpeedTestConfig></ProfilerProperties></ConnectionsProfiler>";
        QualityConfigParser parser = new QualityConfigParser();
        parser.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return parser;
    }

    /**
     * Runs the main looper one due task at a time until the action arrives (at most 60 s): the
     * transfer threads post a progress task for every read, so idle() would not return before the
     * transfer ends.
     */
    private void runUntil(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!actions.contains(action) && System.currentTimeMillis() < end) {
            runOneTask();
        }
    }

    /**
     * When no task is due, sleeps 10 ms for the worker threads and moves the clock 100 ms so
     * delayed tasks come due. Otherwise it runs exactly one task.
     */
    private static void runOneTask() throws InterruptedException {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        if (mainLooper.isIdle()) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        } else {
            mainLooper.runOneTask();
        }
    }

    /**
     * Drops the repeated *_STATISTICS and LATENCY_UPDATE actions, leaving only phase changes,
     * whose order can then be compared exactly.
     */
    private List<String> phases() {
        List<String> phases = new ArrayList<>();
        for (String action : actions) {
            if (!action.endsWith("_STATISTICS") && !action.equals("LATENCY_UPDATE")) {
                phases.add(action);
            }
        }
        return phases;
    }

    @Test
    public void measuresTheBestServerAndGivesAScoreAndVerdicts() throws Exception {
        ConnectionQualityTest test = ConnectionQualityTest.getInstance();
        test.doConnectionQualityTest(config("download?size=400000"));
        runUntil("CONNECTION_TEST_COMPLETE");

        assertEquals(Arrays.asList("LATENCY_TEST_STARTED", "LATENCY_TEST_COMPLETED", "DOWNLOAD_TEST_STARTED",
                "DOWNLOAD_TEST_COMPLETED", "UPLOAD_TEST_STARTED", "UPLOAD_TEST_COMPLETED", "CONNECTION_TEST_COMPLETE"), phases());
        ConnectionStatistics stats = test.getConnectionQualityStatistics();
        // A name ending in "/speedtest" means the reachable server was chosen, not the closed one.
        assertTrue(stats.getBestServer().toString().endsWith("/speedtest"));
        assertTrue(stats.isDownloadTestSuccessful() && stats.isUploadTestSuccessful());
        assertTrue(stats.getAverageDownloadRate() >= 400000 && stats.getAverageUploadRate() > 0);
        assertEquals("Good", test.getQualityString());
        assertTrue(test.hasQuality(ServiceType.VIDEO));
        assertFalse(test.hasQuality(ServiceType.VOICE));
    }

    @Test
    public void cancelStopsTheRunningTransfer() throws Exception {
        ConnectionQualityTest test = ConnectionQualityTest.getInstance();
        // The size is large enough that the download is still running when the first
        // DOWNLOAD_STATISTICS arrives and cancel is called.
        test.doConnectionQualityTest(config("download?size=4000000000"));
        runUntil("DOWNLOAD_STATISTICS");
        test.cancel();
        // The transfer has stopped once nothing more comes for a second (at most 60 s).
        long end = System.currentTimeMillis() + 60000;
        // quietSince resets whenever a new action arrives or the looper still has work. The loop
        // ends after a full second of quiet or after 60 s in total.
        long quietSince = System.currentTimeMillis();
        int seen = actions.size();
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            runOneTask();
            if (actions.size() != seen || !shadowOf(Looper.getMainLooper()).isIdle()) {
                seen = actions.size();
                quietSince = System.currentTimeMillis();
            }
        }

        // Cancelling must produce CONNECTION_TEST_CANCELED, and the download must never report
        // completion.
        assertTrue(actions.contains("CONNECTION_TEST_CANCELED"));
        assertFalse(actions.contains("DOWNLOAD_TEST_COMPLETED"));
    }
}
