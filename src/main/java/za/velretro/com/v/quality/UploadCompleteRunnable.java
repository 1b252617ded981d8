/*
 * Run 1 s after the upload notice, it records upload completion and then overall completion, each
 * dispatched and added in that order.
 */
package za.velretro.com.v.quality;

final class UploadCompleteRunnable implements Runnable {
    final ConnectionQualityTest owner;

    UploadCompleteRunnable(ConnectionQualityTest obj) {
        this.owner = obj;
    }

    @Override
    public final void run() {
        this.owner.recordAction("za.velretro.com.UPLOAD_TEST_COMPLETED");
        this.owner.recordAction("za.velretro.com.CONNECTION_TEST_COMPLETE");
    }
}
