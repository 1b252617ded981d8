/*
 * Sends up to four HTTP requests to one server in turn, timing each from open to response code.
 * Per-probe times go to the listener as they arrive. Answered probes feed a running min, max, sum
 * and sum of squares. From these it builds a ping-style summary with loss and mean deviation,
 * which onPostExecute passes to the listener together with the server.
 */
package za.velretro.com.v.quality;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Measures the round trip to one server with a few small HTTP requests and reports it in the
 * two-line ping summary that ConnectionStatistics reads.
 */
final class LatencyTask extends ConnectionQualityTask {

    private static final int PROBES = 4;
    private static final int PROBE_TIMEOUT_MS = 5000;

    private final LatencyListener listener;
    private URL server;

    LatencyTask(LatencyListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        this.server = (URL) params[0];
        long started = System.nanoTime();
        int received = 0;
        // Starts at the largest float so that the first answered probe becomes the minimum.
        float min = Float.MAX_VALUE;
        float max = 0.0f;
        float sum = 0.0f;
        float squares = 0.0f;
        int sent = 0;
        // Cancellation stops further probes, and the summary then covers only the probes already
        // sent.
        while (sent < PROBES && !isCancelled()) {
            sent++;
            long probeStart = System.nanoTime();
            if (probe(this.server)) {
                float rtt = (System.nanoTime() - probeStart) / 1000000.0f;
                received++;
                min = Math.min(min, rtt);
                max = Math.max(max, rtt);
                sum += rtt;
                squares += rtt * rtt;
                this.listener.onLatencyProgress(rtt);
            }
        }
        // This also covers cancellation before any answer, so sent is never 0 in the loss division
        // below.
        if (received == 0) {
            return new ServerResult("", false);
        }
        float avg = sum / received;
        // Population deviation as the square root of the mean of squares minus the square of the
        // mean. The max with 0 keeps float rounding from producing a negative root. For 10 and 20
        // ms: 250 minus 225 is 25, so mdev is 5.
        float mdev = (float) Math.sqrt(Math.max(0.0f, squares / received - avg * avg));
        long timeMs = (System.nanoTime() - started) / 1000000L;
        // Locale.US keeps '.' as the decimal mark. Loss uses integer division, so 3 received out
        // of 4 gives 25%.
        String output = String.format(Locale.US,
                "%d packets transmitted, %d received, %d%% packet loss, time %dms\nrtt min/avg/max/mdev = %.3f/%.3f/%.3f/%.3f ms",
                sent, received, (sent - received) * 100 / sent, timeMs, min, avg, max, mdev);
        ServerResult result = new ServerResult(output, true);
        result.setServer(this.server);
        return result;
    }

    private static boolean probe(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(PROBE_TIMEOUT_MS);
            connection.setReadTimeout(PROBE_TIMEOUT_MS);
            connection.setUseCaches(false);
            // Any HTTP status counts as an answer, 4xx and 5xx included. getResponseCode returns
            // -1 for an unreadable reply, which counts as lost.
            int code = connection.getResponseCode();
            // Error responses come from getErrorStream, which can return null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object value) {
        ServerResult result = (ServerResult) value;
        this.listener.onLatencyTestComplete(this.server, result.getPingOutput(), result.getStatus());
    }
}
