/*
 * Runs as a background task: it opens the URL and reads until the body ends, the task is cancelled
 * or waitTime seconds pass. After each buffer it reports the rate and percent to the listener. The
 * resulting ServerResult goes through onPostExecute to the listener. A non-200 reply or an I/O
 * error yields rate 0 and status false.
 */
package za.velretro.com.v.quality;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one resource for at most waitTime seconds and reports the rate in bytes per second.
 */
final class DownloadTask extends ConnectionQualityTask {

    private final TransferListener listener;
    private final long waitTime;
    private HttpURLConnection connection;

    DownloadTask(TransferListener listener, long waitTime) {
        this.listener = listener;
        this.waitTime = waitTime;
    }

    @Override
    protected Object doInBackground(Object... params) {
        URL url = (URL) params[0];
        long started = System.nanoTime();
        long bytes = 0;
        try {
            this.connection = (HttpURLConnection) url.openConnection();
            // The same waitTime bounds the connect and each read, in milliseconds; for example, 10
            // seconds gives 10000.
            this.connection.setConnectTimeout((int) (this.waitTime * 1000));
            this.connection.setReadTimeout((int) (this.waitTime * 1000));
            this.connection.setUseCaches(false);
            if (this.connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ServerResult(0.0d, false);
            }
            long length = this.connection.getContentLengthLong();
            // The deadline is counted in nanoseconds from the start, so time spent connecting
            // counts against it; 10 seconds adds 10,000,000,000.
            long deadline = started + this.waitTime * 1000000000L;
            InputStream in = this.connection.getInputStream();
            byte[] buffer = new byte[16384];
            int count;
            while (!isCancelled() && System.nanoTime() < deadline && (count = in.read(buffer)) > 0) {
                bytes += count;
                // getContentLengthLong gives -1 when the length is unknown, and then percent stays
                // 0; otherwise 50,000 of 200,000 bytes gives 25.
                int percent = length > 0 ? (int) (bytes * 100 / length) : 0;
                this.listener.onDownloadProgress(RateConversion.calculate(bytes, System.nanoTime() - started), percent);
            }
            in.close();
        } catch (IOException e) {
            return new ServerResult(0.0d, false);
        } finally {
            // Disconnects on every path, including the early returns.
            cleanup();
        }
        // Status is true once any byte has arrived, even when the deadline cut the body short.
        return new ServerResult(RateConversion.calculate(bytes, System.nanoTime() - started), bytes > 0);
    }

    @Override
    void cleanup() {
        if (this.connection != null) {
            this.connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Object value) {
        ServerResult result = (ServerResult) value;
        this.listener.onDownloadTestComplete(result.getBytesPerSecond(), result.getStatus());
    }
}
