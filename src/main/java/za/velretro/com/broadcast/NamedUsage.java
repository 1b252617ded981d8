package za.velretro.com.broadcast;

/**
 * Bytes used by one network type over a date range, as read from the usage database.
 */
public final class NamedUsage extends DataUsage {
    private final String name;
    private final String label;

    /**
     * The counts are taken as given. updateFromOs would replace them with device totals.
     */
    public NamedUsage(String name, String label, long bytesTx, long bytesRx) {
        this.name = name;
        this.label = label;
        this.bytesTx = bytesTx;
        this.bytesRx = bytesRx;
    }

    /**
     * Transmitted plus received bytes.
     */
    public final long getTotalBytes() {
        return this.bytesTx + this.bytesRx;
    }

    @Override
    public final String toString() {
        return this.name + " " + this.label + " tx=" + this.bytesTx + " rx=" + this.bytesRx;
    }
}
