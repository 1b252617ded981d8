/*
 * getScaleForData turns the largest value into a unit name, and doConversion turns that name back
 * into a power of 1024 by matching it against the same resource strings. Callers pass the first
 * method's result to the second. The conversion builds a new array and leaves the input as it was.
 */
package za.velretro.com.broadcast;

import android.content.Context;

import za.velretro.com.R;

/**
 * Picks one unit (bytes to terabytes, steps of 1024) for a chart's values and scales them to it.
 */
public final class DataUnitConverter {

    /**
     * Order matters here: each entry's index is the power of 1024 that both methods use.
     */
    private static final int[] UNIT_NAMES = {R.string.bite, R.string.kilobyte, R.string.megabyte,
            R.string.gigabyte, R.string.terabyte};

    private final Context context;

    public DataUnitConverter(Context context) {
        this.context = context;
    }

    /** The largest unit that the biggest value reaches, by its display name. */
    public final String getScaleForData(double[][] data) {
        double max = 0.0d;
        for (double[] series : data) {
            for (double value : series) {
                max = Math.max(max, value);
            }
        }
        // Example: a largest value of 3,500,000 divides to about 3418 and then to 3.34, so the
        // loop stops at index 2, megabytes. A max of 0, from empty or all-negative data, stays at
        // bytes.
        int unit = 0;
        while (unit < UNIT_NAMES.length - 1 && max >= 1024.0d) {
            max /= 1024.0d;
            unit++;
        }
        return this.context.getString(UNIT_NAMES[unit]);
    }

    public final double[][] doConversion(double[][] data, String scale) {
        double divisor = 1.0d;
        // A scale that matches no name leaves the divisor at 1, so the values come back unscaled.
        for (int unit = 0; unit < UNIT_NAMES.length; unit++) {
            if (this.context.getString(UNIT_NAMES[unit]).equals(scale)) {
                divisor = Math.pow(1024.0d, unit);
            }
        }
        double[][] scaled = new double[data.length][];
        for (int i = 0; i < data.length; i++) {
            scaled[i] = new double[data[i].length];
            for (int j = 0; j < data[i].length; j++) {
                scaled[i][j] = data[i][j] / divisor;
            }
        }
        return scaled;
    }
}
