package za.velretro.com.broadcast;

import za.velretro.com.Util.SignalUtils;

/**
 * Bytes counted for one network type since the last reset: each update adds the growth of the OS
 * totals since the previous snapshot. Also keeps the last signal reading of that network.
 */
public final class TrafficCounter extends DataUsage {

    /** Network type values stored in the usage database. */
    public static final String wifiLabel = "WiFi";
    public static final String mdsLabel = "MDS";
    /**
     * Aliases with the same values as wifiLabel and mdsLabel.
     */
    public static final String TYPE_WIFI = wifiLabel;
    public static final String TYPE_MDS = mdsLabel;

    private final String type;
    private final String owner;
    private String apName;
    private boolean hasLast;
    private long lastTx;
    private long lastRx;
    private int signalStrength;
    private int signalLevel;

    public TrafficCounter(String type, String owner) {
        this.type = type;
        this.owner = owner;
    }

    public final synchronized void updateCounters(DataUsage usage) {
        // The first update only sets the snapshot and adds nothing.
        if (this.hasLast) {
            long tx = usage.getBytesTx() - this.lastTx;
            long rx = usage.getBytesRx() - this.lastRx;
            // OS counters restart from zero after a reboot or interface reset: no growth then.
            if (tx > 0) {
                this.bytesTx += tx;
            }
            if (rx > 0) {
                this.bytesRx += rx;
            }
        }
        setLastCounters(usage);
    }

    public final synchronized void setLastCounters(DataUsage usage) {
        this.lastTx = usage.getBytesTx();
        this.lastRx = usage.getBytesRx();
        this.hasLast = true;
    }

    /**
     * The snapshot is kept, so the next update counts from the previous reading.
     */
    public final synchronized void reset() {
        this.bytesTx = 0;
        this.bytesRx = 0;
    }

    /** Starts counting afresh for the named access point from the current OS totals. */
    public final synchronized void resetCounters(String apName) {
        this.apName = apName;
        reset();
        DataUsage now = new DataUsage();
        now.updateFromOs();
        setLastCounters(now);
    }

    public final void setSignalStrength(int dbm) {
        this.signalStrength = dbm;
    }

    public final int getSignalStrength() {
        return this.signalStrength;
    }

    public final void setSignalLevel(int level) {
        this.signalLevel = level;
    }

    /**
     * Derived from the last stored dBm value.
     */
    public final int getWiFiSignalPercentage() {
        return SignalUtils.convertWifiDbmToPercentage(this.signalStrength);
    }

    @Override
    public final String toString() {
        return this.owner + "/" + this.type + "/" + this.apName + " tx=" + this.bytesTx + " rx=" + this.bytesRx;
    }
}
