/*
 * Limits for one service type: maximum latency, minimum download and upload rates in bytes per
 * second, and a packet-loss percentage. All values are set in the constructor and have no setters.
 */
package za.velretro.com.config;

/**
 * Holds the quality threshold values for a service type.
 */
public final class QualityThreshold {
    public static int UNSET = -1;

    private ServiceType appType;
    private int maxLatency;
    private long minDownloadBytesPerSecond;
    private long minUploadBytesPerSecond;
    private int packetLossPercent;

    /**
     * The two rates arrive as int and widen to long on assignment. The constructor is
     * package-private, so only this package creates thresholds.
     */
    QualityThreshold(ServiceType appType, int maxLatency, int minDownloadBytesPerSecond,
            int minUploadBytesPerSecond, int packetLossPercent) {
        this.appType = appType;
        this.maxLatency = maxLatency;
        this.minDownloadBytesPerSecond = minDownloadBytesPerSecond;
        this.minUploadBytesPerSecond = minUploadBytesPerSecond;
        this.packetLossPercent = packetLossPercent;
    }

    public ServiceType getAppType() {
        return appType;
    }

    public int getMaxLatency() {
        return maxLatency;
    }

    public long getMinDownloadBytesPerSecond() {
        return minDownloadBytesPerSecond;
    }

    public long getMinUploadBytesPerSecond() {
        return minUploadBytesPerSecond;
    }

    public int getPacketLossPercent() {
        return packetLossPercent;
    }
}
