/*
 * Maps a Wi-Fi RSSI in dBm to a 0-100 percentage as (dbm + 100) * 2, capped at 100.
 */
package za.velretro.com.Util;

public final class SignalUtils {

    public static int convertWifiDbmToPercentage(int dbm) {
        int percentage = 0;
        // Example: -70 gives 60, -40 gives 120 and is capped to 100, and -100 or below is logged
        // and returns 0.
        if(dbm > -100) {
            percentage = (dbm + 100) * 2;
            if(percentage > 100) {
                percentage = 100;
            }
        }
        else {
            AppLogger.info("OM.ConversionUtil", "invalid signal: " + dbm);
        }

        return percentage;
    }
}
