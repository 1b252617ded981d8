package za.velretro.com.v.quality;

/**
 * Listener for a whole test run: latency, download and upload.
 */
interface TestListener extends LatencyListener, TransferListener {
}
