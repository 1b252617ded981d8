package za.velretro.com.v.quality;

import java.net.URL;

/**
 * Receives the round-trip times of one latency task and its ping-style summary.
 */
interface LatencyListener {
    /**
     * Called once per answered probe with its round trip in milliseconds.
     */
    void onLatencyProgress(float value);

    void onLatencyTestComplete(URL url, String output, boolean status);
}
