package za.velretro.com.Util;

import android.os.SystemClock;

/**
 * Stopwatch: start, stop, and the seconds between them (or since start while it runs).
 */
public final class HotspotGeoUtils {
    private long startTime;
    private long stopTime;
    private boolean running;

    public void start() {
        // elapsedRealtime counts deep sleep and ignores wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
        running = false;
    }

    public long getElapsedTimeSecs() {
        long end = running ? SystemClock.elapsedRealtime() : stopTime;
        // Whole seconds, rounded down: 1999 ms gives 1. Before any start this is 0.
        return (end - startTime) / 1000;
    }
}
