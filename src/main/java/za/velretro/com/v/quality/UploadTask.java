/*
 * Opens a fixed-length POST of size bytes and writes zero-filled 16 KB chunks until all are out,
 * the task is cancelled or the deadline passes. After each chunk it reports the rate and percent
 * to the listener. Only a complete body is closed and its response read. The ServerResult then
 * goes through onPostExecute to the listener.
 */
package za.velretro.com.v.quality;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts size bytes to one server within waitTime seconds and reports the rate in bytes per second;
 * like a download, an upload that the time cuts short reports the rate up to then.
 */
final class UploadTask extends ConnectionQualityTask {

    private final int size;
    private final long waitTime;
    private final TransferListener listener;
    private HttpURLConnection connection;

    UploadTask(int size, long waitTime, TransferListener listener) {
        this.size = size;
        this.waitTime = waitTime;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {
        URL url = (URL) params[0];
        long started = System.nanoTime();
        long deadline = started + this.waitTime * 1000000000L;
        long bytes = 0;
        try {
            this.connection = (HttpURLConnection) url.openConnection();
            this.connection.setConnectTimeout((int) (this.waitTime * 1000));
            this.connection.setReadTimeout((int) (this.waitTime * 1000));
            this.connection.setDoOutput(true);
            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length mode declares size up front, so the body must be exactly size bytes;
            // for that reason the response is read only when bytes equals size.
            this.connection.setFixedLengthStreamingMode(this.size);
            OutputStream out = this.connection.getOutputStream();
            byte[] buffer = new byte[16384];
            // The deadline is checked only between chunks, so the last chunk may finish after it.
            while (!isCancelled() && bytes < this.size && System.nanoTime() < deadline) {
                // The last chunk is trimmed to what remains: a size of 100,000 gives six
                // 16,384-byte chunks (98,304 bytes) and a final chunk of 1,696.
                int count = (int) Math.min(buffer.length, this.size - bytes);
                out.write(buffer, 0, count);
                bytes += count;
                // Percent is computed in long, so bytes times 100 cannot overflow an int for large
                // sizes.
                this.listener.onUploadProgress(RateConversion.calculate(bytes, System.nanoTime() - started), (int) (bytes * 100 / this.size));
            }
            if (bytes == this.size) {
                out.close();
                InputStream in = this.connection.getInputStream();
                in.close();
            }
        } catch (SocketTimeoutException e) {
            // no answer within the time: the rate up to now stands, as a download's at its deadline
        } catch (IOException e) {
            // SocketTimeoutException, a subclass, is caught before this clause; any other I/O
            // error gives rate 0 and status false.
            return new ServerResult(0.0d, false);
        } finally {
            cleanup();
        }
        // A body cut short by cancellation or the deadline still reports its partial rate, and
        // status is true once any chunk was written.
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
        this.listener.onUploadTestComplete(result.getBytesPerSecond(), result.getStatus());
    }
}
