/*
 * Applies one download progress sample on the main thread and forwards a DOWNLOAD_STATISTICS
 * notice to the listener.
 */
package za.velretro.com.v.quality;

final class DownloadProgressRunnable implements Runnable {
    final double rate;
    final int progress;
    final ConnectionStatistics stats;

    DownloadProgressRunnable(ConnectionStatistics connectionStatistics, double rate, int progress) {
        this.stats = connectionStatistics;
        this.rate = rate;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ConnectionStatistics.lastEvent = "za.velretro.com.DOWNLOAD_STATISTICS";
        this.stats.downloadRate = this.rate;
        // The rate always takes the latest sample, but progress only moves forward, so a late,
        // lower percentage is ignored.
        if (this.progress > this.stats.downloadProgress) {
            this.stats.downloadProgress = this.progress;
        }
        this.stats.listener.onNotify(ConnectionStatistics.lastEvent);
    }
}
