/*
 * Outcome that ProfileUpdateTask passes to onDownloadStatusNotify when it ends.
 */
package za.velretro.com.Update;

public enum DownloadStatus {
    DOWNLOAD_SUCCESSFUL,
    DOWNLOAD_FAILED,
    DOWNLOAD_INTERNAL_ERROR
}
