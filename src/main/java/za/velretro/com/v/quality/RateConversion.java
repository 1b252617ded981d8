package za.velretro.com.v.quality;

import java.util.concurrent.TimeUnit;

public final class RateConversion {
    /**
     * Bytes per second over the elapsed time, which is in nanoseconds despite the parameter name;
     * for example 1048576 bytes over 1.9 s give 551882. With no time elapsed the raw byte count is
     * returned.
     */
    public static double calculate(long bytesTransferred, long timeMs) {
        if (timeMs > 0) {
            return bytesTransferred * (double) TimeUnit.SECONDS.toNanos(1) / timeMs;
        }
        return (double) bytesTransferred;
    }

    public static RateSample convert(double bitsPerSecond) {
        // The input is stored as bytes per second, and the other fields are derived from it by
        // these factors.
        RateSample conversionMethod = new RateSample();
        // 0.0078125 = 8 / 1024, 0.0009765625 = 1 / 1024
        double kilobitsPerSecond = 0.0078125 * bitsPerSecond;
        conversionMethod.bytesPerSecond = bitsPerSecond;
        conversionMethod.kilobitsPerSecond = kilobitsPerSecond;
        conversionMethod.kilobytesPerSecond = 0.0009765625 * bitsPerSecond;
        conversionMethod.megabitsPerSecond = kilobitsPerSecond * 0.0009765625;
        return conversionMethod;
    }
}
