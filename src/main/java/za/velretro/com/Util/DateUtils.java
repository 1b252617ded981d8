package za.velretro.com.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers that use the default time zone.
 */
public final class DateUtils {

    /**
     * Counts whole-day steps until start is no longer before end, so any partial day counts as a
     * full day. Returns 0 when end is not after start.
     */
    public static int daysBetween(Date start, Date end) {
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        startCal.setTime(start);
        endCal.setTime(end);
        int days = 0;
        while(startCal.before(endCal)) {
            startCal.add(Calendar.DAY_OF_MONTH, 1);
            ++days;
        }

        return days;
    }

    /**
     * Current month as, for example, "Jan-24"; Locale.US keeps the month names in English.
     */
    public static String getCurrentCal() {
        return new SimpleDateFormat("MMM-yy", Locale.US).format(new Date());
    }
}
