package za.velretro.com.v.quality;

import java.util.concurrent.TimeUnit;

public final class RateConversion {
    /**
     * The duration is converted as nanoseconds despite the parameter name; under 1 s the raw byte
     * count is returned. Integer division truncates, for example 2500 bytes over 2 s gives 1250.
     */
    public static double calculate(long bytesTransferred, long timeMs) {
        long timeSeconds = TimeUnit.NANOSECONDS.toSeconds(timeMs);
        if (timeSeconds > 0) {
            return (double) (bytesTransferred / timeSeconds);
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
