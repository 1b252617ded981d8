package za.velretro.com.v.quality;

/**
 * One transfer rate in the units the speed test shows; filled by RateConversion.convert.
 */
public final class RateSample {
    /**
     * Each field is the same rate in another unit.
     */
    public double bytesPerSecond;
    public double kilobitsPerSecond;
    public double kilobytesPerSecond;
    public double megabitsPerSecond;
}
