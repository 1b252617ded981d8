/*
 * Applies one upload progress sample on the main thread and forwards an UPLOAD_STATISTICS notice
 * to the listener.
 */
package za.velretro.com.v.quality;

final class UploadProgressRunnable implements Runnable {
    final double rate;
    final ConnectionStatistics stats;
    final int progress;

    UploadProgressRunnable(ConnectionStatistics connectionStatistics, double rate, int progress) {
        this.stats = connectionStatistics;
        this.rate = rate;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ConnectionStatistics.lastEvent = "za.velretro.com.UPLOAD_STATISTICS";
        this.stats.uploadRate = this.rate;
        // The latest rate always replaces the old one, but progress only rises, so an
        // out-of-order, lower percentage is ignored.
        if (this.progress > this.stats.uploadProgress) {
            this.stats.uploadProgress = this.progress;
        }
        this.stats.listener.onNotify(ConnectionStatistics.lastEvent);
    }
}
