package za.velretro.com.config;

import za.velretro.com.Util.UsageLimitType;

/**
 * Receives each rate entry as the CMPolicy file is parsed; type may be null when no known selector
 * was given.
 */
public interface RateMapListener {
    /**
     * Adds a rate map entry.
     * 
     * @param type
     *            Type of the rate (time or volume).
     * @param prefix
     *            Prefix of the rate.
     * @param suffix
     *            Suffix of the rate.
     * 
     */
  void addRateMap(UsageLimitType type, String prefix, String suffix);
}
