/*
 * Runs a connection quality test as a chain of stages and scores the outcome.
 * doConnectionQualityTest replaces the shared ConnectionStatistics and starts the latency stage.
 * ConnectionStatistics reports back through onNotify: latency completion starts the download from
 * the first server whose latency test succeeded, download success starts the upload after 1 s, and
 * upload completion records overall completion after another 1 s. Each notice is forwarded to
 * EventManager as an ActionEvent, and finished stages are also appended to a list.
 * getQualityString and hasQuality judge the averaged results against the configured weights, score
 * ranges and thresholds.
 */
package za.velretro.com.v.quality;

import android.os.Handler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ManualTestParams;
import za.velretro.com.config.MetricType;
import za.velretro.com.config.MetricUnit;
import za.velretro.com.config.QualityConfigParser;
import za.velretro.com.config.QualityThreshold;
import za.velretro.com.config.ScoreRange;
import za.velretro.com.config.ScoreRule;
import za.velretro.com.config.ServiceType;
import za.velretro.com.config.TestParams;
import za.velretro.com.dispatch.ActionEvent;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.sqm.SqmConnectionQualityHelper;

public final class ConnectionQualityTest implements NotifyListener {

    private static ConnectionQualityTest instance;
    QualityConfigParser config;
    TestParams profile;
    URL server;
    private static String tag = "OM.ConnectionQualityEvaluate";
    /**
     * Static, so every caller sees the statistics of the most recent test; it stays null until the
     * first test starts.
     */
    private static ConnectionStatistics statistics;
    /**
     * Stage events recorded during the current test, in order; the list is cleared when a new test
     * starts.
     */
    private ArrayList completedActions = new ArrayList();

    private ConnectionQualityTest() {
    }

    /**
     * Walks the metric's grade rules in list order and takes the minimum score of the first rule
     * whose threshold the raw value reaches, or 0 if none does, then multiplies by the metric's
     * weight. For example, a rate of 1,000,000 against rules ordered 10 then 5 Mbit/s fails
     * 1,310,720, then meets 655,360, so the 5 Mbit/s rule's score is used.
     */
    private float computeScore(MetricType type, double rawValue) {
        float weight = this.config.getParameter(type).getWeight();
        ArrayList gradeList = this.config.getParameter(type).getGradeList();
        if (type == MetricType.DOWNLOAD || type == MetricType.UPLOAD) {
            // Download and upload rule lists are sorted in place into the reverse of ScoreRule's
            // natural order before the search. Latency and packet-loss lists are searched in their
            // stored order.
            Collections.sort(gradeList, Collections.reverseOrder());
        }
        int score = 0;
        int i = 0;
        while (i < gradeList.size()) {
            ScoreRule rule = (ScoreRule) gradeList.get(i);
            MetricUnit unit = rule.getUnit();
            float threshold = rule.getMinThreshold();
            if (unit == MetricUnit.MEGABITSPERSEC) {
                // 131072 is 1024 * 1024 / 8, which turns a megabits-per-second threshold into
                // bytes per second to match the measured rates.
                threshold *= 131072.0f;
            }
            if (rawValue >= ((double) threshold)) {
                score = rule.getMinScore();
                break;
            }
            i++;
        }
        AppLogger.i(tag, type.toString(), "Score:", Long.toString((long) score));
        float weightedScore = ((float) score) * weight;
        AppLogger.d(tag, type.toString(), "weight score: ", Float.toString(weightedScore));
        return weightedScore;
    }

    /**
     * Dispatches first and appends second, so listeners get the event before it appears in
     * getLastCompletedActions.
     */
    final void recordAction(String action) {
        dispatch(action);
        this.completedActions.add(action);
    }

    private static void dispatch(String actionName) {
        ActionEvent inEvent = new ActionEvent(actionName, statistics);

        EventManager evtManager = EventManager.getInstance();
        evtManager.dispatchEvent(inEvent, 8);
    }

    /**
     * Creates the instance lazily; only on that first call does it also fetch the
     * SqmConnectionQualityHelper instance.
     */
    public static ConnectionQualityTest getInstance() {
        if (instance == null) {
            instance = new ConnectionQualityTest();
            SqmConnectionQualityHelper.getInstance();
        }
        return instance;
    }

    public final void cancel() {
        // If no test has started, statistics is still null and there is nothing to cancel.
        if (statistics != null) {
            statistics.cancel();
        }
        // The canceled event is dispatched even when no test was running.
        dispatch("za.velretro.com.CONNECTION_TEST_CANCELED");
    }

    /**
     * configValue must supply a quality profile and a download server list. The latency stage
     * starts at once, and each later stage is started from onNotify.
     */
    public final void doConnectionQualityTest(QualityConfigParser configValue) {
        this.config = configValue;
        this.profile = this.config.getQualityProfile();
        statistics = new ConnectionStatistics(this);
        if (this.completedActions != null) {
            this.completedActions.clear();
        }
        statistics.startLatency(this.config.getDownloadServerList());
    }

    public final void doUploadTest(URL resourceLocation, int byteSize, int timeout) {
        // Needs a test started by doConnectionQualityTest, since statistics is null before that.
        // timeout arrives here already in seconds.
        statistics.startUpload(resourceLocation, byteSize, (long) timeout);
    }

    public final ConnectionStatistics getConnectionQualityStatistics() {
        return statistics;
    }

    public final ArrayList getLastCompletedActions() {
        return this.completedActions;
    }

    public final String getQualityString() {
        int score = 0;
        if (statistics == null) {
            AppLogger.e(tag, "stats instance is null");
        } else {
            double downloadRate = statistics.getAverageDownloadRate();
            double uploadRate = statistics.getAverageUploadRate();
            float rttTime = statistics.getAverageRttTime();
            float weightedDownloadScore = computeScore(MetricType.DOWNLOAD, downloadRate);
            float weightedUploadScore = computeScore(MetricType.UPLOAD, uploadRate);
            // A weighted mean of the four metric scores, truncated to int. With all weights at 1
            // and scores of 80, 60, 100 and 100, the result is 340 / 4 = 85.
            score = (int) ((((weightedDownloadScore + weightedUploadScore) + computeScore(MetricType.LATENCY, (double) rttTime)) + computeScore(MetricType.PACKETLOSS, (double) statistics.getPacketLossPercentage())) / (((getWeight(MetricType.DOWNLOAD) + getWeight(MetricType.LATENCY)) + getWeight(MetricType.UPLOAD)) + getWeight(MetricType.PACKETLOSS)));
        }
        int lastIndex;
        ArrayList scoreRanges = this.profile.getRangeList();
        // Ranges are sorted in place into reverse natural order. The description defaults to the
        // last range after sorting and is replaced by the first range whose minimum the score
        // reaches.
        Collections.sort(scoreRanges, Collections.reverseOrder());
        String description = ((ScoreRange) scoreRanges.get(scoreRanges.size() - 1)).getRangeValue();
        for (lastIndex = 0; lastIndex < scoreRanges.size(); lastIndex++) {
            if (score >= ((ScoreRange) scoreRanges.get(lastIndex)).getMinimumScore()) {
                description = ((ScoreRange) scoreRanges.get(lastIndex)).getRangeValue();
                break;
            }
        }
        AppLogger.i(tag, "connection quality:", description);
        return description;
    }

    public final float getWeight(MetricType type) {
        return this.config.getParameter(type).getWeight();
    }

    /**
     * Returns true unless a threshold set for appType fails. Every profile entry with that type is
     * applied, UNSET limits are skipped, and with no matching entry the result is true. Needs
     * statistics from a started test.
     */
    public final boolean hasQuality(ServiceType appType) {
        ArrayList applications = this.profile.getApplicationList();
        // Latency is judged on the maximum RTT, not the average.
        int averageRtt = (int) statistics.getMaxRttTime();
        int packetLossPercentage = statistics.getPacketLossPercentage();
        double downloadRate = statistics.getAverageDownloadRate();
        double uploadRate = statistics.getAverageUploadRate();
        boolean meetsCriteria = true;
        for (int i = 0; i < applications.size(); i++) {
            QualityThreshold application = (QualityThreshold) applications.get(i);
            if (application.getAppType() == appType) {
                int maxLatency = application.getMaxLatency();
                long minDownloadBytesPerSec = application.getMinDownloadBytesPerSecond();
                long minUploadBytesPerSec = application.getMinUploadBytesPerSecond();
                int maxPacketLoss = application.getPacketLossPercent();
                if (minDownloadBytesPerSec != QualityThreshold.UNSET) {
                    meetsCriteria = meetsCriteria && minDownloadBytesPerSec <= downloadRate;
                }
                if (minUploadBytesPerSec != QualityThreshold.UNSET) {
                    meetsCriteria = meetsCriteria && minUploadBytesPerSec <= uploadRate;
                }
                if (maxLatency != QualityThreshold.UNSET) {
                    meetsCriteria = meetsCriteria && maxLatency >= averageRtt;
                }
                if (maxPacketLoss != QualityThreshold.UNSET) {
                    meetsCriteria = meetsCriteria && maxPacketLoss >= packetLossPercentage;
                }
            }
        }
        return meetsCriteria;
    }

    @Override
    public final void onNotify(String event) {
        // Latency finished: record it and, if a server answered, download the configured resource
        // from that server, with the timeout converted from milliseconds to seconds.
        if (event.equals("za.velretro.com.LATENCY_TEST_COMPLETED")) {
            recordAction(event);
            if (statistics.isLatencyTestSuccessful()) {
                this.server = statistics.getBestServer();
                if (this.server != null) {
                    ManualTestParams manualTestProfile = this.profile.getManualTestParams();
                    String urlString = new StringBuilder(String.valueOf(this.server.toString())).append("/").append(manualTestProfile.getDownloadResource()).toString();
                    try {
                        URL resourceLocation = new URL(urlString);
                        int timeoutSeconds = (int) (manualTestProfile.getDownloadTimeout() / 1000);
                        statistics.startDownload(resourceLocation, timeoutSeconds);
                        return;
                    } catch (MalformedURLException ex) {
                        AppLogger.i(tag, "MalformedURLException: ", ex.getMessage());
                    }
                }
                // With no best server or a malformed URL, download completion is only dispatched
                // and not passed to onNotify, so no upload stage follows.
                dispatch("za.velretro.com.DOWNLOAD_TEST_COMPLETED");
            }
        } else if (event.equals("za.velretro.com.DOWNLOAD_TEST_COMPLETED")) {
            recordAction(event);
            // The upload starts 1 s later on the main thread, and only when the download was
            // marked successful; with no main handler, nothing is posted.
            if (statistics.isDownloadTestSuccessful()) {
                Handler mainHandler = App.getMainHandler();
                if (mainHandler != null) {
                    mainHandler.postDelayed(new UploadTestRunnable(this), 1000);
                }
            }
        } else if (event.equals("za.velretro.com.UPLOAD_TEST_COMPLETED")) {
            // Upload completion is not recorded here; UploadCompleteRunnable records it 1 s later,
            // together with overall completion.
            Handler mainHandler = App.getMainHandler();
            if (mainHandler != null) {
                mainHandler.postDelayed(new UploadCompleteRunnable(this), 1000);
            }
            AppLogger.i(tag, "Quality Statistics: ", statistics.toString());
        } else {
            // All other notices, such as stage starts and progress, are dispatched without being
            // recorded.
            dispatch(event);
        }
    }
}
