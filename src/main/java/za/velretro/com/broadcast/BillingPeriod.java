package za.velretro.com.broadcast;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import za.velretro.com.Util.DateUtils;
import za.velretro.com.config.SettingsManager;

/**
 * The mobile-data billing period that the user's start day (usage limit settings) sets.
 */
public final class BillingPeriod {

    /** First day of the current billing period. */
    public static Date getBillingDate(Context context) {
        return DateUtils.getStartBillingDate(SettingsManager.getInstance(context).getMdsUsageStartDate()).getTime();
    }

    /** Last day of the current billing period: the day before the next one starts. */
    public static Date getCurrentMonthLastDay(Context context) {
        int billingDay = SettingsManager.getInstance(context).getMdsUsageStartDate();
        Calendar cal = DateUtils.getStartBillingDate(billingDay);
        // Moving to day 1 before adding a month avoids a roll-over from the 31st. Example with
        // start day 15: 15 March, then 1 March, 1 April, 15 April, and finally 14 April.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        // Clamped to the month's length and to at least 1. With start day 31 and a 30-day next
        // month the last day is the 29th.
        cal.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(billingDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH))));
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }
}
