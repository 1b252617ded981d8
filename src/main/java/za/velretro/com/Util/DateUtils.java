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

    /** Today as "yyyy-MM-dd", the date key of the usage databases. */
    public static String getCurrentDateString() {
        return getFormattedString(Calendar.getInstance());
    }

    /** The current hour as "yyyy-MM-dd HH". */
    public static String getCurrentDateHourString() {
        return new SimpleDateFormat("yyyy-MM-dd HH", Locale.US).format(new Date());
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss", the timestamp of a usage row. */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The date daysAgo days before today, as "yyyy-MM-dd". */
    public static String getDateString(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysAgo);
        return getFormattedString(cal);
    }

    public static String getFormattedString(Calendar cal) {
        return String.format(Locale.US, "%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
    }

    public static String getFirstDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return getFormattedString(cal);
    }

    public static String getPreviousMonthFirstDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -1);
        return getFormattedString(cal);
    }

    public static String getPreviousMonthLastDay() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DATE, -1);
        return getFormattedString(cal);
    }

    /** The current month, 0 for January. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * First day of the current billing period: the latest date up to today whose day of month is
     * billingDay (the month's last day in shorter months).
     */
    public static Calendar getStartBillingDate(int billingDay) {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (today < Math.min(billingDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            cal.add(Calendar.MONTH, -1);
        }
        cal.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(billingDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH))));
        return cal;
    }

    public static String getStartBillingDateString(int billingDay) {
        return getFormattedString(getStartBillingDate(billingDay));
    }
}
