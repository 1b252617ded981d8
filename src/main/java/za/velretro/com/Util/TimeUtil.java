package za.velretro.com.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps for connection records.
 */
public final class TimeUtil {

    /**
     * Current time in UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     */
    public static String getCurrentTime() {
        // The 'Z' is literal; it is correct only because the zone is set to UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Current time in the device's time zone with its offset, "yyyy-MM-dd'T'HH:mm:ss.SSSZ".
     */
    public static String getCurrentDeviceTime() {
        // Z gives the offset without a colon, for example "+0200".
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }
}
