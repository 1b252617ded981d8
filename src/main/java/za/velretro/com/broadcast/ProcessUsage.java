package za.velretro.com.broadcast;

/**
 * Bytes used by one app process on a date ("now" for a live OS reading).
 */
public final class ProcessUsage extends DataUsage {
    /**
     * "now" marks a live OS reading rather than a stored date.
     */
    private final String date;
    private final String appName;
    private final String packageName;
    private final int pid;

    public ProcessUsage(String date, String appName, String packageName, int pid, long bytesTx, long bytesRx) {
        this.date = date;
        this.appName = appName;
        this.packageName = packageName;
        this.pid = pid;
        this.bytesTx = bytesTx;
        this.bytesRx = bytesRx;
    }

    /**
     * Copies every field, so later setBytesTx or setBytesRx calls on the original leave this copy
     * unchanged.
     */
    public ProcessUsage(ProcessUsage other) {
        this(other.date, other.appName, other.packageName, other.pid, other.bytesTx, other.bytesRx);
    }

    /** One key per running process: the same package restarted under a new pid is a new counter. */
    public final String getKey() {
        // Example: package a.b with pid 1234 gives "a.b:1234".
        return this.packageName + ":" + this.pid;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final int getPid() {
        return this.pid;
    }

    /**
     * These setters let one entry's counts be replaced in place.
     */
    public final void setBytesTx(long bytesTx) {
        this.bytesTx = bytesTx;
    }

    public final void setBytesRx(long bytesRx) {
        this.bytesRx = bytesRx;
    }

    public final long getTotalBytes() {
        return this.bytesTx + this.bytesRx;
    }

    @Override
    public final String toString() {
        return this.date + " " + this.appName + " (" + getKey() + ") tx=" + this.bytesTx + " rx=" + this.bytesRx;
    }
}
