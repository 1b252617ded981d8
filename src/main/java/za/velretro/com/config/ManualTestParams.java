/*
 * Carries the limits of one manual speed test. Every value except the download resource is fixed
 * at construction. The resource is set afterwards through setDownloadResource.
 */
package za.velretro.com.config;

/**
 * Limits of a manual speed test from ConnectionsProfiler.XML: times in milliseconds, sizes in
 * bytes, and the resource downloaded from each server.
 */
public final class ManualTestParams {
    private final ConnectionMode mode;
    private final long downloadTimeout;
    private final long uploadTimeout;
    private final int downloadSize;
    private final int uploadSize;
    /**
     * Not final and not a constructor argument, so getDownloadResource returns null until
     * setDownloadResource has run.
     */
    private String downloadResource;

    public ManualTestParams(ConnectionMode mode, long downloadTimeout, long uploadTimeout, int downloadSize,
            int uploadSize) {
        this.mode = mode;
        this.downloadTimeout = downloadTimeout;
        this.uploadTimeout = uploadTimeout;
        this.downloadSize = downloadSize;
        this.uploadSize = uploadSize;
    }

    public final void setDownloadResource(String downloadResource) {
        this.downloadResource = downloadResource;
    }

    public final String getDownloadResource() {
        return downloadResource;
    }

    public final long getDownloadTimeout() {
        return downloadTimeout;
    }

    public final long getUploadTimeout() {
        return uploadTimeout;
    }

    public final int getUploadSize() {
        return uploadSize;
    }
}
