/*
 * Applies an interim latency reading on the main thread, posted by
 * ConnectionStatistics.onLatencyProgress.
 */
package za.velretro.com.v.quality;

final class LatencyUpdateRunnable implements Runnable {

    final float latency;
    final ConnectionStatistics stats;

    LatencyUpdateRunnable(ConnectionStatistics connectionStatistics, float latency) {
        this.stats = connectionStatistics;
        this.latency = latency;
    }

    @Override
    public final void run() {
        // Readings that arrive after a latency result was accepted are dropped, so they can
        // neither overwrite it nor send further updates.
        if (!this.stats.latencyDone) {
            ConnectionStatistics.lastEvent = "za.velretro.com.LATENCY_UPDATE";
            this.stats.latencyUpdate = this.latency;
            this.stats.listener.onNotify(ConnectionStatistics.lastEvent);
        }
    }
}
