package za.velretro.com.v.quality;

/**
 * Receives the progress and the final rate (bytes per second) of download and upload tasks.
 */
interface TransferListener {
    /**
     * percentCompleted stays 0 for a download whose length the server does not send.
     */
    void onDownloadProgress(double bytesPerSecond, int percentCompleted);

    void onDownloadTestComplete(double bytesPerSecond, boolean status);

    void onUploadProgress(double bytesPerSecond, int percentCompleted);

    void onUploadTestComplete(double bytesPerSecond, boolean status);
}
