/*
 * Per-SSID record for auto-connect decisions: a rank plus two dwell timers. The timers measure how
 * long a network has been seen without a break above a normal and a strong signal threshold. Scan
 * results advance or restart the timers, and promote, demote, suspend and disable change the rank.
 * doMaintenance restarts stale timers, lifts a suspension after a timeout, and reports when the
 * entry is old enough to purge.
 */
package za.velretro.com.conn;

import java.text.SimpleDateFormat;

import za.velretro.com.Util.AppLogger;

final class NetworkEntry {
    String ssid;
    /**
     * Time of the last scan that included this entry; 0 until the first scan.
     */
    private long lastScanMillis;
    private long lastActionMillis;
    /**
     * Normal-threshold dwell time; strongDwellMillis below does the same for the strong threshold.
     */
    private long signalDwellMillis;
    private long strongDwellMillis;
    /**
     * promote sets 3, suspend sets 1 and disable sets 0; demote lowers by one but not below 1;
     * maintenance lifts 1 back to 2.
     */
    int rank;
    // marks a dwell timer that is not running
    private final long initialMarkerMillis;

    final AutoConnectManager connectionManager;

    public NetworkEntry(final AutoConnectManager connectionManager, final String ssid, final int initialRank) {
        this.connectionManager = connectionManager;
        this.initialMarkerMillis = -1000L;
        this.signalDwellMillis = this.initialMarkerMillis;
        this.strongDwellMillis = this.initialMarkerMillis;

        this.ssid = ssid;
        this.rank = initialRank;
        // lastActionMillis is the reference time for lifting a suspension in doMaintenance.
        this.lastActionMillis = System.currentTimeMillis();
    }

    private static String formatTime(final long timeMillis) {
        // Minutes and seconds only, in the default time zone, so the hour is dropped from log
        // lines.
        return new SimpleDateFormat("mm:ss").format(timeMillis);
    }

    public final void demote() {
        this.lastActionMillis = System.currentTimeMillis();

        // From rank 1 demote leaves 1, and rank 0 also stays 0.
        if (this.rank > 1) {
            --this.rank;
        }
        AppLogger.info(AutoConnectManager.logTag, "demote " + this.ssid + " " + Integer.toString(this.rank));
    }

    public final void disable() {
        final long curTimeMillis = System.currentTimeMillis();
        this.lastActionMillis = curTimeMillis;
        this.rank = 0;
        AppLogger.info(AutoConnectManager.logTag, "disable " + this.ssid + " " + Integer.toString(this.rank));
    }

    public final boolean doMaintenance(final long curTimeMillis, final long suspendMillis, final long purgeMillis) {
        // An entry missing from the current scan has an older lastScanMillis, so both timers
        // restart; this relies on the caller passing the same time to the scan update and to
        // maintenance.
        if (this.lastScanMillis != curTimeMillis) {
            this.signalDwellMillis = this.initialMarkerMillis;
            this.strongDwellMillis = this.initialMarkerMillis;
        }

        // Only suspended entries are lifted, and only to rank 2. Example: suspended at t=0 with
        // suspendMillis 600000, a maintenance run at 600001 raises rank to 2.
        if (this.rank == 1 && curTimeMillis - this.lastActionMillis > suspendMillis) {
            AppLogger.info(AutoConnectManager.logTag, "unsuspending " + this.ssid);
            ++this.rank;
        }

        // True tells the caller to purge: the entry has gone unseen in scans for longer than
        // purgeMillis.
        return curTimeMillis - this.lastScanMillis > purgeMillis;
    }

    public final boolean isDwelling(final long dwellMillis, final boolean forced) {
        if (forced) {
            // The stopped-timer marker is negative, so against any non-negative threshold a
            // stopped timer never counts as dwelling.
            return this.strongDwellMillis >= dwellMillis;
        }
        return this.signalDwellMillis >= dwellMillis;
    }

    public final void onScanResultAvailable(final long curTimeMs, final boolean connectable, final boolean forcedConnectable) {
        if (connectable) {
            // The first sighting above the threshold starts the timer at 0, and later sightings
            // add the gap since the previous scan. Example: scans at 10000, 25000 and 40000 ms
            // give 0, 15000 and 30000.
            if (this.signalDwellMillis == this.initialMarkerMillis) {
                this.signalDwellMillis = 0L;
            } else {
                this.signalDwellMillis += curTimeMs - this.lastScanMillis;
            }
        } else {
            // Any scan at or below the threshold stops the timer, so dwell must be unbroken.
            this.signalDwellMillis = this.initialMarkerMillis;
        }

        if (forcedConnectable) {
            if (this.strongDwellMillis == this.initialMarkerMillis) {
                this.strongDwellMillis = 0L;
            } else {
                this.strongDwellMillis += curTimeMs - this.lastScanMillis;
            }
        } else {
            this.strongDwellMillis = this.initialMarkerMillis;
        }
        // Updated after both timers so the gaps above are measured from the previous scan.
        this.lastScanMillis = curTimeMs;
    }

    public final void promote() {
        final long curTimeMillis = System.currentTimeMillis();
        this.lastActionMillis = curTimeMillis;
        this.rank = 3;
        AppLogger.info(AutoConnectManager.logTag, "promote " + this.ssid + " " + Integer.toString(this.rank));
    }

    public final void suspend() {
        final long curTimeMillis = System.currentTimeMillis();
        this.lastActionMillis = curTimeMillis;
        this.rank = 1;
        AppLogger.info(AutoConnectManager.logTag, "suspend " + this.ssid + " " + Integer.toString(this.rank));
    }

    @Override
    public final String toString() {
        // Dwell is shown in whole seconds, so a stopped timer prints -1.
        return String.format("%d s=%s r=%s dac=%d dfac=%d %s", this.rank, formatTime(this.lastScanMillis), formatTime(this.lastActionMillis), this.signalDwellMillis / 1000L, this.strongDwellMillis / 1000L, this.ssid);
    }
}
