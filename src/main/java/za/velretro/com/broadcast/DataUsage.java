package za.velretro.com.broadcast;

import android.net.TrafficStats;

/**
 * Transmitted and received byte counts; updateFromOs takes a snapshot of the device totals.
 */
public class DataUsage {
    protected long bytesTx;
    protected long bytesRx;

    public DataUsage() {
    }

    public final void updateFromOs() {
        // TrafficStats returns -1 where counting is unsupported. That value is stored as 0.
        this.bytesTx = Math.max(0L, TrafficStats.getTotalTxBytes());
        this.bytesRx = Math.max(0L, TrafficStats.getTotalRxBytes());
    }

    public final long getBytesTx() {
        return this.bytesTx;
    }

    public final long getBytesRx() {
        return this.bytesRx;
    }
}
