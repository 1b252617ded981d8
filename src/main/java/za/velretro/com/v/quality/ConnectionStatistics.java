/*
 * Collects latency, download and upload measurements for one quality test and tells its
 * NotifyListener when each stage starts, progresses and completes. Each start method launches
 * tasks on ConnectionQualityTask's pool and counts them as pending. The tasks report through the
 * listener interfaces, and each completion callback lowers its count and notifies once the stage
 * is decided. Progress values are posted to the main thread, where the progress runnables update
 * the package-visible fields. lastEvent is static and holds the name of the most recent notice
 * from any instance.
 */
package za.velretro.com.v.quality;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.NumberParser;
import za.velretro.com.Util.StringUtils;

public final class ConnectionStatistics implements Comparable, TransferListener, LatencyListener, TestListener {

    private static String tag = "OM.ConnectionQualityStats";

    /**
     * Progress values go through this main-looper handler, so the fields they touch and the
     * listener calls they make happen on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    NotifyListener listener;

    private URL bestServer;
    private URL uploadServer;
    private boolean downloadSuccessful;
    /**
     * Package-visible so that LatencyUpdateRunnable can stop reporting once a latency result has
     * been accepted.
     */
    boolean latencyDone;
    private boolean latencySuccessful;
    private boolean uploadSuccessful;
    /**
     * The pending counters track tasks still outstanding. downloadCount and uploadCount track
     * streams that have not failed and serve as divisors for the running averages.
     */
    private int latencyPending = 0;
    private int downloadPending = 0;
    private int uploadPending = 0;
    private int downloadCount = 0;
    private int uploadCount = 0;
    private int timeMs;
    private float maxRtt;
    private float minRtt;
    private int packetsSent;
    private int packetsReceived;
    private int packetLoss;

    private float averageRtt;
    float latencyUpdate = 0.0f;

    double downloadRate = 0.0d;
    private double averageDownloadRate = 0.0d;
    int downloadProgress = 0;

    double uploadRate = 0.0d;
    private double averageUploadRate = 0.0d;
    int uploadProgress = 0;

    /**
     * Static: shared across all instances and overwritten by every start, progress and completion
     * notice.
     */
    static String lastEvent;

    private ArrayList activeTasks = new ArrayList();

    ConnectionStatistics(NotifyListener listener) {
        this.listener = listener;
        this.activeTasks.clear();
        this.averageRtt = 0.0f;
        this.latencyPending = 0;
        this.downloadPending = 0;
        this.uploadPending = 0;
        this.averageDownloadRate = 0.0d;
        this.averageUploadRate = 0.0d;
        this.downloadRate = 0.0d;
        this.uploadRate = 0.0d;
        this.uploadProgress = 0;
        this.downloadProgress = 0;
    }

    /**
     * Starts two upload streams to the same URL. The started notice goes out before either task is
     * created.
     */
    final void startUpload(URL url, int size, long waitTime) {
        AppLogger.i(tag, "testUpload");
        this.uploadSuccessful = false;
        this.uploadServer = url;
        lastEvent = "za.velretro.com.UPLOAD_TEST_STARTED";
        this.listener.onNotify(lastEvent);
        int u = 0;
        while (u < 2) {
            this.uploadPending++;
            UploadTask uploadTask = (UploadTask) new UploadTask(size, waitTime, this).executeOnExecutor(new URL[]{url});
            if (uploadTask == null) {
                AppLogger.e(tag, "upload task cannot be created");
            } else {
                this.activeTasks.add(uploadTask);
            }
            u++;
        }
        this.uploadCount = this.uploadPending;
    }

    /**
     * Follows the same pattern as startUpload, with two download streams. ConnectionQualityTest
     * passes waitTime already in seconds.
     */
    final void startDownload(URL url, long waitTime) {
        AppLogger.i(tag, "testDownload");
        this.downloadSuccessful = false;
        lastEvent = "za.velretro.com.DOWNLOAD_TEST_STARTED";
        this.listener.onNotify(lastEvent);
        int d = 0;
        while (d < 2) {
            this.downloadPending++;
            DownloadTask downloadTask = (DownloadTask) new DownloadTask(this, waitTime).executeOnExecutor(new URL[]{url});
            if (downloadTask == null) {
                AppLogger.e(tag, "download task cannot be created");
            } else {
                this.activeTasks.add(downloadTask);
            }
            d++;
        }
        this.downloadCount = this.downloadPending;
    }

    /**
     * Only tasks that are still RUNNING are cancelled, with interruption, and then given their
     * cleanup hook; other tasks are left alone. No task is removed from the list.
     */
    public final void cancel() {

        Iterator iterator = this.activeTasks.iterator();
        while (iterator.hasNext()) {
            ConnectionQualityTask task = (ConnectionQualityTask) iterator.next();
            if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                task.cancel(true);
                task.cleanup();
            }
        }
    }

    final void startLatency(ArrayList addresses) {
        AppLogger.i(tag, "testLatency");
        this.latencyDone = false;
        this.latencySuccessful = false;
        lastEvent = "za.velretro.com.LATENCY_TEST_STARTED";
        this.listener.onNotify(lastEvent);
        // With an empty list no tasks run and the test is complete at once.
        if (addresses.isEmpty()) {
            AppLogger.i(tag, "no urls configured");
            this.listener.onNotify("za.velretro.com.LATENCY_TEST_COMPLETED");
        }
        // One LatencyTask runs per address, all in parallel; the first one to succeed decides the
        // best server.
        Iterator iterator = addresses.iterator();
        while (iterator.hasNext()) {
            URL address = (URL) iterator.next();
            this.latencyPending++;
            LatencyTask latencyTask = (LatencyTask) new LatencyTask(this).executeOnExecutor(new URL[]{address});
            if (latencyTask == null) {
                AppLogger.e(tag, "latency task cannot be created");
            } else {
                this.activeTasks.add(latencyTask);
            }
        }
    }

    @Override
    public final int compareTo(Object obj) {
        return compareTo((ConnectionStatistics) obj);
    }

    /**
     * Orders by average RTT, lower first; equal objects and equal averages both compare as 0.
     */
    public final int compareTo(ConnectionStatistics stats) {
        if (equals(stats)) {
            return 0;
        }
        if (this.averageRtt < stats.averageRtt) {
            return -1;
        }
        if (this.averageRtt > stats.averageRtt) {
            return 1;
        }
        return 0;
    }

    public final double getAverageDownloadRate() {
        return this.averageDownloadRate;
    }

    public final float getAverageRttTime() {
        return this.averageRtt;
    }

    public final double getAverageUploadRate() {
        return this.averageUploadRate;
    }

    public final URL getBestServer() {
        return this.bestServer;
    }

    public final int getDownloadProgress() {
        return this.downloadProgress;
    }

    public final double getDownloadRate() {
        return this.downloadRate;
    }

    public final float getLatencyUpdate() {
        return this.latencyUpdate;
    }

    public final float getMaxRttTime() {
        return this.maxRtt;
    }

    public final int getPacketLossPercentage() {
        return this.packetLoss;
    }

    public final int getUploadProgress() {
        return this.uploadProgress;
    }

    public final double getUploadRate() {
        return this.uploadRate;
    }

    public final URL getUploadServer() {
        return this.uploadServer;
    }

    public final boolean isDownloadTestSuccessful() {
        return this.downloadSuccessful;
    }

    public final boolean isLatencyTestSuccessful() {
        return this.latencySuccessful;
    }

    public final boolean isUploadTestSuccessful() {
        return this.uploadSuccessful;
    }

    @Override
    public final synchronized void onDownloadProgress(double bytesPerSecond, int percentCompleted) {
        // Hands the values to a DownloadProgressRunnable on the main thread instead of writing the
        // fields here.
        mainHandler.post(new DownloadProgressRunnable(this, bytesPerSecond, percentCompleted));
    }

    /**
     * Keeps a running mean over the streams finished so far. With two streams at 100 and then 200,
     * the first gives (0 + 100) / 1 = 100 and the second gives (100 + 200) / 2 = 150. A failed
     * stream lowers downloadCount, which keeps it out of the divisor: a failure followed by 200
     * gives 200 / 1 = 200.
     */
    @Override
    public final void onDownloadTestComplete(double si, boolean status) {
        lastEvent = "za.velretro.com.DOWNLOAD_TEST_COMPLETED";
        this.downloadPending--;
        if (status) {
            int streams = this.downloadCount - this.downloadPending;
            this.averageDownloadRate += si;
            this.averageDownloadRate /= (double) streams;
            // The success flag is set only when the last outstanding stream succeeds. If the last
            // one fails, the completed notice still goes out, with the flag left false.
            if (this.downloadPending == 0) {
                this.downloadSuccessful = true;
                this.listener.onNotify(lastEvent);
                return;
            }
            return;
        }
        this.downloadCount--;
        if (this.downloadPending == 0) {
            this.listener.onNotify(lastEvent);
        } else {
            AppLogger.e(tag, "Failed to download");
        }
    }

    @Override
    public final void onLatencyProgress(float value) {
        mainHandler.post(new LatencyUpdateRunnable(this, value));
    }

    @Override
    public final void onLatencyTestComplete(URL url, String output, boolean status) {
        lastEvent = "za.velretro.com.LATENCY_TEST_COMPLETED";
        this.latencyPending--;
        // Only the first successful result is used; later completions just lower the pending
        // count.
        if (this.latencyDone) {
            return;
        }
        if (status) {
            this.latencyDone = true;
            this.latencySuccessful = true;
            this.bestServer = url;
            if (StringUtils.isNullOrEmpty(output)) {
                AppLogger.e(tag, "output cannot be empty");
            } else {
                String[] ssOutput = output.split("\n");
                if (ssOutput != null && ssOutput.length > 0) {
                    if (ssOutput.length == 1) {
                        // Single-line output is handled as a bracketed time such as [23.5ms].
                        // Brackets and ms are stripped, giving 23.5 for min, average and max.
                        String rtt = "";
                        try {
                            rtt = ssOutput[0].replaceAll("\\[|\\]", "");
                            if (rtt != null && rtt.contains("ms")) {
                                rtt = rtt.replace("ms", "");
                            }
                        } catch (Exception ex) {
                            AppLogger.e(tag, "exception:", ex.getMessage());
                        }
                        float rttValue = NumberParser.getFloat(rtt);
                        this.maxRtt = rttValue;
                        this.averageRtt = rttValue;
                        this.minRtt = rttValue;
                    } else {
                        // ping summary: packet counts on the first line, rtt min/avg/max on the second
                        String[] preStats = ssOutput[0].split(", ");
                        // Expects lines such as "3 packets transmitted, 3 received, 0% packet
                        // loss, time 2003ms" and "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms".
                        // The 23-character prefix "rtt min/avg/max/mdev = " is cut, and the first
                        // three slash fields become min, average and max.
                        String[] postStats = ssOutput[1].substring(23, ssOutput[1].length() - 2).split("/");
                        this.packetsSent = NumberParser.getInteger(preStats[0].split(" ")[0]);
                        this.packetsReceived = NumberParser.getInteger(preStats[1].split(" ")[0]);
                        this.packetLoss = NumberParser.getInteger(preStats[2].split(" ")[0].replace("%", ""));
                        this.timeMs = NumberParser.getInteger(preStats[3].split(" ")[1].replace("ms", ""));
                        this.minRtt = NumberParser.getFloat(postStats[0]);
                        this.averageRtt = NumberParser.getFloat(postStats[1]);
                        this.maxRtt = NumberParser.getFloat(postStats[2]);
                    }
                }
            }
            this.listener.onNotify(lastEvent);
        } else if (this.latencyPending == 0) {
            this.listener.onNotify(lastEvent);
        } else {
            AppLogger.e(tag, "Latency test failed");
        }
    }

    @Override
    public final synchronized void onUploadProgress(double bytesPerSecond, int percentCompleted) {
        mainHandler.post(new UploadProgressRunnable(this, bytesPerSecond, percentCompleted));
    }

    /**
     * Applies the same running-mean and failure rules as onDownloadTestComplete to the upload
     * streams.
     */
    @Override
    public final void onUploadTestComplete(double si, boolean status) {
        lastEvent = "za.velretro.com.UPLOAD_TEST_COMPLETED";
        this.uploadPending--;
        if (status) {
            int streams = this.uploadCount - this.uploadPending;
            this.averageUploadRate += si;
            this.averageUploadRate /= (double) streams;
            if (this.uploadPending == 0) {
                this.uploadSuccessful = true;
                this.listener.onNotify(lastEvent);
                return;
            }
            return;
        }
        this.uploadCount--;
        if (this.uploadPending == 0) {
            this.listener.onNotify(lastEvent);
        } else {
            AppLogger.e(tag, "Failed to upload");
        }
    }

    @Override
    public final String toString() {
        String statistics = "";

        try {
            String str = "--- ";
            // A missing best server gives an empty host; any exception while building the text
            // yields an empty string.
            String host = this.bestServer != null ? StringUtils.null2Empty(this.bestServer.getHost()) : "";
            statistics = new StringBuilder(String.valueOf(str)).append(host).append(" statistics --- ").append(Integer.toString(this.packetsSent)).append(" packets transmitted, ").append(Integer.toString(this.packetsReceived)).append(" packets received, ").append(Integer.toString(this.packetLoss)).append("% packet loss, time ").append(Integer.toString(this.timeMs)).append("ms round-trip Time(RTT): min/avg/max ").append(Float.toString(this.minRtt)).append("/").append(Float.toString(this.averageRtt)).append("/").append(Float.toString(this.maxRtt)).append(" download/upload rate: ").append(Double.toString(this.averageDownloadRate)).append("/").append(Double.toString(this.averageUploadRate)).toString();

        } catch (Exception ex) {
            AppLogger.e(tag, "Exception: ", ex.getMessage());

        }
        return statistics;
    }
}
