/*
 * Downloads the zipped hotspot database to databasePath, resuming from the length of any partial
 * .zip by sending an HTTP Range header. onPreExecute sets the activity state to PAUSE.
 * doInBackground then checks the status code and compares X-Md5-Sum with the stored checksum. If
 * the checksum changed while a partial .zip exists, it posts FILE_MODIFIED and cancels itself;
 * otherwise it streams the body into the file at the resume offset and publishes percentages. A
 * true result chains HotspotDbExtractTask. A failure, or a cancellation not caused by a changed
 * checksum, sets and persists RESUME.
 */
package za.velretro.com.Ui;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import za.velretro.com.Hotspot.HotspotEvent;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.SettingsManager;

final class HotspotDbDownloadTask extends AsyncTask<String, Integer, Boolean> {
    final HotspotDownloadActivity activity;
    /**
     * Starts at -1 so the first published percentage always differs from it and is shown.
     */
    private int lastProgress;
    /**
     * True only when this task cancelled itself over a changed checksum; both onCancelled methods
     * then skip the switch to RESUME.
     */
    private boolean fileModified;

    private HotspotDbDownloadTask(final HotspotDownloadActivity activity) {
        this.activity = activity;
        this.lastProgress = -1;
        this.fileModified = false;
    }

    // Package-visible entry point to the private constructor.
    HotspotDbDownloadTask(final HotspotDownloadActivity activity, final byte marker) {
        this(activity);
    }

    /**
     * Called from onCancelled on the UI thread; stores the RESUME ordinal in settings so the
     * persisted status matches the views.
     */
    private void setResumeState() {
        this.activity.downloadStatus = DownloadState.RESUME;
        SettingsManager.getInstance(this.activity.appContext).setLastOfflineDLStatus(this.activity.downloadStatus.ordinal());
        this.activity.updateViewsForStatus();
    }

    @Override
    protected final Boolean doInBackground(final String... strings) {
        final String downloadFilePath = this.activity.databasePath + "hotspots.db" + ".zip";
        AppLogger.d("OM.HotspotDownloadActivity", new Object[]{"downloadFilePath: " + downloadFilePath});
        // Per the log, sizes[0] is the current .zip length, used as the resume offset, and
        // sizes[1] is the database size.
        final long[] sizes = this.activity.getDatabaseFileSizes();
        AppLogger.i("OM.HotspotDownloadActivity", new Object[]{".zip file size = " + sizes[0] + ", database size = " + sizes[1]});
        HttpURLConnection connection = null;
        try {
            System.setProperty("http.keepAlive", "false");
            final URL url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Continue from the bytes already stored in the local .zip file.
            connection.setRequestProperty("Range", "bytes=" + sizes[0] + "-");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            InputStream inputStream = null;
            final int response = connection.getResponseCode();
            AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"response = " + response});
            if (response == -1) {
                AppLogger.e("OM.HotspotDownloadActivity", new Object[]{"HttpURLConnection.getResponseCode() = -1! System.setProperty() doesn't work."});
                return false;
            }
            // A 4xx or 5xx status aborts without touching the file; onPostExecute then switches to
            // RESUME.
            if (response >= 400) {
                return false;
            }
            // 206 means the Range request was honoured; any other status below 400 resets the
            // offset.
            if (response != HttpURLConnection.HTTP_PARTIAL) {
                // The server sent the whole file, so write it from the start.
                sizes[0] = 0L;
            }
            final String currentMd5sum = connection.getHeaderField("X-Md5-Sum");
            AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"current md5sum = " + currentMd5sum});
            // A missing X-Md5-Sum header fails the download.
            if (currentMd5sum == null) {
                AppLogger.e("OM.HotspotDownloadActivity", new Object[]{"Md5Sum is null."});
                return false;
            }
            String lastMd5sum = SettingsManager.getInstance(this.activity.appContext).getLastOfflineDlMd5sum();
            AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"last md5sum = " + lastMd5sum});
            // An empty stored checksum is replaced by the current one, so a first download counts
            // as unchanged.
            if (lastMd5sum.equals("")) {
                lastMd5sum = currentMd5sum;
                SettingsManager.getInstance(this.activity.appContext).setLastOfflineDlMd5sum(currentMd5sum);
            }
            // When the server checksum differs, the new one is stored. An existing .zip is not
            // appended to but reported through FILE_MODIFIED; with no file on disk, the download
            // simply starts.
            if (!lastMd5sum.equals(currentMd5sum)) {
                SettingsManager.getInstance(this.activity.appContext).setLastOfflineDlMd5sum(currentMd5sum);
                if (new File(downloadFilePath).exists()) {
                    this.activity.handler.sendEmptyMessage(HotspotEvent.FILE_MODIFIED.ordinal());
                    AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"cancel download task."});
                    this.fileModified = true;
                    // Cancelling from inside doInBackground only sets the flag, so the method goes
                    // on with inputStream still null. Whatever it returns is passed to
                    // onCancelled(Boolean), not onPostExecute.
                    this.cancel(true);
                } else {
                    this.fileModified = false;
                    inputStream = connection.getInputStream();
                }
            } else {
                this.fileModified = false;
                inputStream = connection.getInputStream();
            }
            // For a 206 reply this is the remaining byte count; for a full reply it is the whole
            // file length.
            final int contentLength = connection.getContentLength();
            AppLogger.d("OM.HotspotDownloadActivity", new Object[]{"The remaining lenght of file: " + contentLength});
            final RandomAccessFile out = new RandomAccessFile(downloadFilePath, "rw");
            // Writing starts at the resume offset, or at 0 when the server sent the whole file.
            out.seek(sizes[0]);
            final BufferedInputStream buffInStream = new BufferedInputStream(inputStream);
            byte[] buffer;
            // The buffer holds at most 4096 bytes, and a smaller body gets a buffer of exactly its
            // length. With length 0 the first read returns 0 and ends the loop.
            if (contentLength > 4096) {
                buffer = new byte[4096];
            } else {
                buffer = new byte[contentLength];
            }
            long downloadFileLength = 0L;
            // Stops at end of stream (read returns -1) or after the chunk during which the task
            // was cancelled.
            do {
                final int read = buffInStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                downloadFileLength += read;
                // Counts bytes already on disk plus bytes read, over the full size. With 1000
                // bytes stored, 3000 remaining and 500 read: (500 + 1000) * 100 / (1000 + 3000) =
                // 37.
                final int percentage = (int) ((downloadFileLength + sizes[0]) * 100L / (sizes[0] + contentLength));
                // Also stored on the activity, written from the background thread.
                this.activity.downloadPercentage = percentage;
                this.publishProgress(new Integer[] { percentage });
                out.write(buffer, 0, read);
            } while (!this.isCancelled());
            out.close();
            buffInStream.close();
            // True is returned even after cancellation; AsyncTask then passes it to
            // onCancelled(Boolean) instead of onPostExecute.
            return true;
        } catch (IndexOutOfBoundsException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("IndexOutOfBoundsException %s", e.getMessage()));
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("FileNotFoundException %s", e.getMessage()));
            e.printStackTrace();
            return false;
        } catch (ProtocolException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("ProtocolException %s", e.getMessage()));
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("NullPointerException %s", e.getMessage()));
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("IllegalStateException %s", e.getMessage()));
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("IOException %s", e.getMessage()));
            e.printStackTrace();
            return false;
        } catch (Exception ex) {
            AppLogger.e("OM.HotspotDownloadActivity", String.format("Exception %s", ex.getMessage()));
            ex.printStackTrace();
            return false;
        } finally {
            // Releases the connection on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        AppLogger.d("OM.HotspotDownloadActivity", new Object[]{"onCancelled"});
        if (!this.fileModified) {
            Boolean.valueOf(false);
            this.setResumeState();
        }
    }

    @Override
    protected final void onCancelled(final Boolean obj) {
        AppLogger.d("OM.HotspotDownloadActivity", new Object[]{"onCancelled(Boolean result)"});
        if (!this.fileModified) {
            this.setResumeState();
        }
    }

    @Override
    protected final void onPostExecute(final Boolean b) {
        AppLogger.i("OM.HotspotDownloadActivity", new Object[]{"HotspotDBDownloadTask result =" + b});
        // Only a true result chains into extraction, on a new task.
        if (b != null && b) {
            new HotspotDbExtractTask(this.activity, (byte) 0).execute(new Void[0]);
        } else {
            AppLogger.e("OM.HotspotDownloadActivity", new Object[]{"HotspotDBDownloadTask failed!"});
            if (this.activity.downloadTask != null) {
                this.activity.downloadTask.cancel(true);
            }
            // On failure the partial file stays in place and RESUME is set and persisted, as in
            // setResumeState, before the network-error notice.
            this.activity.downloadStatus = DownloadState.RESUME;
            SettingsManager.getInstance(this.activity.appContext).setLastOfflineDLStatus(this.activity.downloadStatus.ordinal());
            this.activity.updateViewsForStatus();
            this.activity.notifyNetworkError();
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Set before the background work starts, so the views reflect a running download.
        this.activity.downloadStatus = DownloadState.PAUSE;
        this.activity.updateViewsForStatus();
    }

    @Override
    protected final void onProgressUpdate(final Integer... array) {
        super.onProgressUpdate(array);
        // lastProgress is an int, so the Integer is unboxed and compared by value; repeated
        // percentages from consecutive chunks are skipped.
        if (array[0] != this.lastProgress) {
            AppLogger.d("OM.HotspotDownloadActivity", new Object[]{HotspotDownloadActivity.formatPercent(array[0])});
            this.activity.percentageTv.setText(HotspotDownloadActivity.formatPercent(array[0]));
            this.lastProgress = array[0];
        }
    }
}
