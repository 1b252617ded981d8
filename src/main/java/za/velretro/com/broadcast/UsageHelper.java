/*
 * Singleton hub for data-usage accounting. It samples OS traffic counters, attributes bytes to
 * running apps and files them into per-app and per-network-type stores, then reads those stores
 * back for charts and summaries. A one-minute poll through PollHandler calls updateTrafficStats,
 * which feeds process. At each hour change, process writes records, checks for a new billing
 * period and may start DbMaintenanceTask. The wifiActive and mobileActive flags, set by
 * setConnectionState, decide which network a sample belongs to. getData returns the cached
 * UsageData at once and, when that data is stale, rebuilds it on a RefreshTask thread that
 * finishes with a broadcast.
 */
package za.velretro.com.broadcast;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.DateUtils;
import za.velretro.com.Util.UsageData;
import za.velretro.com.Util.SafeThread;
import za.velretro.com.conn.accumulator.NetworkUtil;
import za.velretro.com.conn.mds.MdsUtil;
import za.velretro.com.conn.wlan.WifiUtil;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.SettingsManager;
import za.velretro.com.blacklist.ConnectionDatabase;
import za.velretro.com.blacklist.UsageByAppHelper;
import za.velretro.com.blacklist.UsageByNetworkTypeHelper;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMScreenEvent;
import za.velretro.com.events.OMShutdownEvent;
import za.velretro.com.service.ServiceLocator;
import za.velretro.com.state.ConnectionLevel;
import za.velretro.com.bus.EventCenter;

public final class UsageHelper {

    /**
     * Action of the broadcast sent at the end of each refreshData, telling listeners that getData
     * now holds new data.
     */
    public static String USAGE_DATA_REFRESHED_ACTION = "za.velretro.com.ACTION_USAGE_DATA_REFRESHED";
    /**
     * Sentinel that lastDate, lastHour and lastBillingStart start with. It marks that no hour or
     * billing period has been seen yet.
     */
    private final String defaultValue = "undefined";
    private static final String TAG = "OM.UsageHelper";
    /**
     * Minimum age, in milliseconds, of the cached UsageData before getData starts another refresh.
     */
    private static final long REFRESH_CACHE_MILLIS = 15000L;
    /**
     * Localized unit labels, shared statically so the static formatters can use them. They are
     * null until the first instance is built, in which case String.format prints them as null.
     * They are reread from resources on each refreshData.
     */
    private static String biteUnit;
    private static String kilobyteUnit;
    private static String megabyteUnit;
    private static String gigabyteUnit;
    private static String terabyteUnit;
    private static String petabyteUnit;
    private static String exabyteUnit;
    private static String zetabyteUnit;
    private final Context context;
    /**
     * Date of the last sample that crossed an hour boundary. writeCounters and the next boundary
     * file counters under this date.
     */
    private String lastDate;
    /**
     * Date-hour string of the last boundary. A sample whose date-hour differs from it triggers a
     * write in process.
     */
    private String lastHour;
    /**
     * Billing-period start string last seen by process, used to notice that a new period has
     * begun.
     */
    private String lastBillingStart;
    /**
     * Per-app counters from the latest process call. writeCounters only reads them once lastDate
     * has been set, and that happens after this list is assigned.
     */
    private ArrayList processUsageList;
    private UsageData usageData;
    final UsageByAppHelper appUsageDb;
    final UsageByNetworkTypeHelper networkUsageDb;
    final ConnectionDatabase connectionDb;
    private UsageCapMonitor mdsCapTracker;
    private DataUnitConverter chartScaler;
    private static UsageHelper instance;
    private SafeThread refreshThread;
    /**
     * Time the cached usageData was last rebuilt. A value of zero makes the next getData call
     * refresh.
     */
    private long lastRefreshMillis;
    private ConnectivityListener connectivityListener;
    private ScreenListener screenListener;
    private ShutdownListener shutdownListener;
    /**
     * Single reusable sample of OS counters. updateFromOs refreshes it before each use, and it is
     * then passed on as either the WiFi set or the mobile set.
     */
    DataUsage trafficCounters;
    /**
     * At most one of these two flags is true. updateTrafficStats uses them to route a sample.
     */
    private boolean wifiActive;
    private boolean mobileActive;
    /**
     * Connection type used by the static counter helpers. It is set in the constructor from the
     * current link and stays empty when neither WiFi nor MDS is up.
     */
    String connectionType;
    private Comparator comparator;

    /**
     * Created during construction on the building thread, so poll messages are handled on that
     * thread's Looper.
     */
    Handler pollHandler = new PollHandler(this);

    private UsageHelper(Context context) {
        super();
        lastDate = "undefined";
        lastHour = "undefined";
        lastBillingStart = "undefined";
        wifiActive = false;
        mobileActive = false;
        comparator = new UsageComparator(this);
        this.context = context;
        chartScaler = new DataUnitConverter(context);
        appUsageDb = UsageByAppHelper.getInstance(context);
        networkUsageDb = UsageByNetworkTypeHelper.getInstance(context);
        connectionDb = ConnectionDatabase.getInstance(context);
        mdsCapTracker = new UsageCapMonitor(this.context);
        biteUnit = this.context.getResources().getString(R.string.bite);
        kilobyteUnit = this.context.getResources().getString(R.string.kilobyte);
        megabyteUnit = this.context.getResources().getString(R.string.megabyte);
        gigabyteUnit = this.context.getResources().getString(R.string.gigabyte);
        terabyteUnit = this.context.getResources().getString(R.string.terabyte);
        petabyteUnit = this.context.getResources().getString(R.string.petabyte);
        exabyteUnit = this.context.getResources().getString(R.string.exabyte);
        zetabyteUnit = this.context.getResources().getString(R.string.zetabyte);
        usageData = new UsageData();

        // WiFi is checked first, so a session counts as WiFi when both links report a connection.
        // If a check throws, the type stays empty and both flags stay false.
        connectionType = "";
        try {
            boolean wifiConnected = WifiUtil.isConnected();
            boolean mdsConnected = MdsUtil.isMdsConnected();
            if(wifiConnected) {
                connectionType = "wifi";
                setConnectionState(connectionType, ConnectionLevel.ONLINE);
            } else if(mdsConnected) {
                connectionType = "mobile";
                setConnectionState(connectionType, ConnectionLevel.ONLINE);
            }
        } catch (Exception ex) {
            AppLogger.error(TAG, ex.getMessage());
        }
        // The first OS sample is taken before the event listeners are subscribed and before the
        // first poll is queued.
        trafficCounters = new DataUsage();
        trafficCounters.updateFromOs();
        connectivityListener = new ConnectivityListener(this, (byte) 0);
        screenListener = new ScreenListener(this, (byte) 0);
        shutdownListener = new ShutdownListener(this, (byte) 0);
        EventCenter ec = EventCenter.getInstance();
        ec.subscribe(OMConnectivityEvent.class, connectivityListener);
        ec.subscribe(OMScreenEvent.class, screenListener);
        ec.subscribe(OMShutdownEvent.class, shutdownListener);


        // Loads the cap monitor with the saved warning flag, limit, billing start day and MDS
        // usage so far. Passing false keeps any earlier warnings.
        SettingsManager settings = SettingsManager.getInstance(context);
        setMdsCapParams(settings.isMdsUsageWarningEnabled(), settings.getMdsUsageLimitBytes(),
                settings.getMdsUsageStartDate(), false);

        // Queues the first poll, which is due in one minute.
        schedulePoll();
    }

    /**
     * Resolves a display name for a process. It uses the package manager label when the app
     * declares a label resource; otherwise it cuts a short form from the process name. For
     * example, "com.example.app:remote" becomes "app", the text after the last dot up to the last
     * colon.
     */
    private String getAppLabel(String packageName) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            // An app with no label resource is treated as unresolved and falls through to the
            // name-cutting branch.
            if (ai.labelRes == 0) {
                ai = null;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            AppLogger.verbose(TAG, "Exception: " + e.getMessage());
        }
        if (ai == null) {
            int start = packageName.lastIndexOf('.');
            if (start == -1) {
                start = 0;
            } else {
                start++;
            }

            int end = packageName.lastIndexOf(':');
            if (end == -1) {
                end = packageName.length();
            }

            // When the colon comes before the last dot the range is empty, so the full name is
            // kept.
            if (end > start) {
                packageName = packageName.substring(start, end);
            }
        } else {
            packageName = ai.loadLabel(context.getPackageManager()).toString();
        }
        return packageName;
    }

    /**
     * Queues message 1 one minute ahead unless one is already pending, so repeated calls never
     * stack polls. On SDK versions below 8 nothing is queued.
     */
    final void schedulePoll() {
        AppLogger.info(TAG, "polling - Traffic stats");
        // message 1 polls the traffic stats every minute
        if (App.getAndroidSdkVersion() >= 8 && pollHandler != null
                && !pollHandler.hasMessages(1)) {
            pollHandler.sendEmptyMessageDelayed(1, 60000L);
        }
    }

    static boolean isWifiConnected(String connType, ConnectionLevel connLevel) {
        return NetworkUtil.isWiFiType(connType)
                && (connLevel == ConnectionLevel.CONNECTED || connLevel == ConnectionLevel.ONLINE);
    }

    /**
     * Static variant of updateTrafficStats that routes by the connectionType string instead of the
     * active flags. For any other type, a fresh sample is taken but not processed.
     */
    static void updateCountersFromOs(UsageHelper helper) {
        helper.trafficCounters.updateFromOs();
        if (NetworkUtil.isWiFiType(helper.connectionType)) {
            ServiceLocator.getSQMConnectionHelper().updateWifiCounters(helper.trafficCounters);
            helper.process(helper.trafficCounters, null);
        } else if (NetworkUtil.isMobileType(helper.connectionType)) {
            ServiceLocator.getSQMConnectionHelper().updateMdsCounters(helper.trafficCounters);
            helper.process(null, helper.trafficCounters);
        }
    }

    /**
     * Stricter than isWifiConnected: a mobile link counts only at ONLINE, not at CONNECTED.
     */
    static boolean isMobileOnline(String connType, ConnectionLevel connLevel) {
        return NetworkUtil.isMobileType(connType) && connLevel == ConnectionLevel.ONLINE;
    }

    /**
     * Builds four seven-day totals ending today, with the oldest at index 0. Adjacent windows
     * share a boundary date, because one window's start is the next one's end, so the end-only
     * query is used to count that date once. For example, if today is the 28th, index 3 covers the
     * 21st to the 28th and index 2 covers the 14th to the 21st.
     */
    private double[] getWeeklyUsage(String connectionType) {
        AppLogger.info(TAG, "last 4 weeks of " + connectionType);
        Calendar cal = Calendar.getInstance();
        double[] weeklyUsage = new double[4];
        int pos = 4;

        for (int i = 0; i < 4; i++) {
            --pos;
            String endDate = DateUtils.getFormattedString(cal);
            cal.add(Calendar.DATE, -7);
            String startDate = DateUtils.getFormattedString(cal);

            NamedUsage wifi = getNetworkUsageIncludeEndOnly(startDate, endDate, connectionType);
            weeklyUsage[pos] = wifi.getTotalBytes();
        }

        return weeklyUsage;
    }

    /**
     * Any level other than CONNECTED or ONLINE clears both flags. A live link whose type is
     * neither WiFi nor mobile leaves the flags unchanged.
     */
    final void setConnectionState(String connType, ConnectionLevel connLevel) {
        if (!(connLevel == ConnectionLevel.CONNECTED || connLevel == ConnectionLevel.ONLINE)) {
            wifiActive = false;
            mobileActive = false;
        } else if (NetworkUtil.isWiFiType(connType)) {
            wifiActive = true;
            mobileActive = false;
        } else if (NetworkUtil.isMobileType(connType)) {
            mobileActive = true;
            wifiActive = false;
        }
    }

    /**
     * Stores the current sample as last-known counters for the network in connectionType. The
     * mobile path also updates the cap monitor through setLastMdsCounters.
     */
    static void saveLastCounters(UsageHelper helper) {
        if (NetworkUtil.isWiFiType(helper.connectionType)) {
            helper.setLastWifiCounters(helper.trafficCounters);
        } else if (NetworkUtil.isMobileType(helper.connectionType)) {
            helper.setLastMdsCounters(helper.trafficCounters);
        }
    }

    /**
     * Returns six billing-period totals, with the oldest at index 0 and the current period, from
     * its start day to today, at index 5. The method walks back one month at a time. Each earlier
     * period runs from the configured start day in that month to the start of the period after it.
     */
    private double[] getBillingPeriodUsage(String connectionType) {
        AppLogger.info(TAG, "last 6 billing periods of " + connectionType);
        double[] periodUsage = new double[6];
        int startDate = SettingsManager.getInstance(context).getMdsUsageStartDate();
        String startMonth = DateUtils.getStartBillingDateString(startDate);

        String endDate = DateUtils.getCurrentDateString();
        NamedUsage current = getNetworkUsage(startMonth, endDate, connectionType);
        periodUsage[periodUsage.length - 1] = current.getTotalBytes();
        // True when the current period starts today. In that case the previous period has to end
        // yesterday rather than on today's start date.
        boolean crossesCurrentMonth = startMonth.equals(endDate);

        Date currentDate = new Date();
        // If the start string cannot be parsed, currentDate keeps today's date.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            currentDate = sdf.parse(startMonth);
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception" + e.getMessage());
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);

        for (int i = periodUsage.length - 2; i >= 0; i--) {
            // Calendar.roll does not carry into the year, so the year is stepped back by hand when
            // moving back from January to December.
            if (cal.get(Calendar.MONTH) == 0) {
                cal.roll(Calendar.YEAR, false);
            }
            cal.roll(Calendar.MONTH, false);
            // The period start is rebuilt with the configured day rather than the calendar's own
            // day. For example, start day 15 with the calendar in March gives year-03-15.
            String calStart = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1, startDate);
            String calEnd = startMonth;
            boolean isMonthBeforeCurrent = i == (periodUsage.length - 2);

            if (crossesCurrentMonth & isMonthBeforeCurrent) {
                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(currentDate);
                // Stepping back one day from the first day of the year needs the year rolled back
                // and the day set to that year's last day, because roll alone would wrap within
                // the same year.
                if (tempCal.get(Calendar.DAY_OF_YEAR) == tempCal.getActualMinimum(Calendar.DAY_OF_YEAR)) {
                    tempCal.roll(Calendar.YEAR, false);
                    tempCal.set(Calendar.DAY_OF_YEAR, tempCal.getActualMaximum(Calendar.DAY_OF_YEAR));
                } else {
                    tempCal.roll(Calendar.DAY_OF_YEAR, false);
                }
                calEnd = DateUtils.getFormattedString(tempCal);
            }
            // Counts the start date and excludes the end date, which is the next period's start;
            // when the period ends yesterday, both dates are counted.
            NamedUsage calUsage = (crossesCurrentMonth & isMonthBeforeCurrent)
                    ? getNetworkUsage(calStart, calEnd, connectionType)
                    : getNetworkUsageIncludeStartOnly(calStart, calEnd, connectionType);
            periodUsage[i] = calUsage.getTotalBytes();
            // The next, earlier period ends where this one starts.
            startMonth = calStart;
        }

        return periodUsage;
    }

    /**
     * Removes any pending poll message. A later schedulePoll call starts polling again.
     */
    static void stopPoll(UsageHelper helper) {
        if (helper.pollHandler != null && helper.pollHandler.hasMessages(1)) {
            AppLogger.info(TAG, "stop poll - Traffic stats");
            helper.pollHandler.removeMessages(1);
        }
    }

    /**
     * Builds seven single-day totals, each queried with equal start and end dates. The date for
     * offset i lands at index 6 - i, so offset 0 fills the last slot.
     */
    private double[] getDailyUsage(String connectionType) {
        AppLogger.info(TAG, "last 7 days of " + connectionType);
        double[] dailyUsage = new double[7];
        int pos = 6;
        for (int i = 0; i < 7; i++) {
            String daydate = DateUtils.getDateString(i);
            NamedUsage day = getNetworkUsage(daydate, daydate, connectionType);
            dailyUsage[pos] = day.getTotalBytes();
            --pos;
        }
        return dailyUsage;
    }

    /**
     * Formats a value already scaled to the given unit, showing fewer decimals as the value grows.
     * Zero prints as 0 with the byte label, values of 100 or more print as whole numbers, values
     * from 10 up to 100 get one decimal unless whole, and smaller values get up to two decimals.
     * For example, 12.34 gives 12.3. The decimal separator follows the default locale.
     */
    public static String getBytesString(double kb, String unit) {
        String usage = "";
        if (kb == 0) {
            usage = String.format("%01d%s", 0, biteUnit);
        } else {
            if (kb >= 100) {
                usage = String.format("%03d%s", (int) kb, unit);
            } else if (kb >= 10) {
                if ((kb % 1) == 0) {
                    usage = String.format("%02d%s", (int) kb, unit);
                } else {
                    usage = String.format("%.1f%s", kb, unit);
                }
            } else {
                if ((kb % 1) == 0) {
                    usage = String.format("%01d%s", (int) kb, unit);
                } else {
                    if ((kb % 0.1) == 0) {
                        usage = String.format("%.1f%s", kb, unit);
                    } else {
                        usage = String.format("%.2f%s", kb, unit);
                    }
                }
            }
        }
        return usage;
    }

    /**
     * Picks the unit by dividing by 1024 while the value is above 1024, then formats like the
     * double overload. For example, 2048 divides once to 2 and prints as 2 with the kilobyte
     * label, while exactly 1024 stays 1024 with the byte label.
     */
    public static String getBytesString(long bytes) {
        String usage = "";
        if (bytes == 0) {
            usage = String.format("%01d%s", 0, biteUnit);
        } else {
            String[] units = {biteUnit, kilobyteUnit, megabyteUnit, gigabyteUnit,
                    terabyteUnit, petabyteUnit, exabyteUnit, zetabyteUnit};
            float kB = bytes;
            int index = 0;
            while (kB > 1024) {
                kB /= 1024;
                index++;
            }
            if (kB >= 100) {
                usage = String.format("%03d%s", (int) kB, units[index]);
            } else if (kB >= 10) {
                if ((kB % 1) == 0) {
                    usage = String.format("%02d%s", (int) kB, units[index]);
                } else {
                    usage = String.format("%.1f%s", kB, units[index]);
                }
            } else {
                if ((kB % 1) == 0) {
                    usage = String.format("%01d%s", (int) kB, units[index]);
                } else {
                    if ((kB % 0.1) == 0) {
                        usage = String.format("%.1f%s", kB, units[index]);
                    } else {
                        usage = String.format("%.2f%s", kB, units[index]);
                    }
                }
            }
        }
        return usage;
    }

    /**
     * Builds the single instance lazily on the first call. The context given then is kept, and
     * context arguments passed later are ignored.
     */
    public static UsageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UsageHelper(context);
        }
        return instance;
    }

    /**
     * Maps a decimal or binary unit multiplier to its label; for example, 1000 or 1024 gives the
     * kilobyte label. Any value that is not matched gives "?".
     */
    public static String getUnitString(long unitValue) {
        String unitString = "?";
        if (unitValue == 1) {
            unitString = biteUnit;
        } else if (unitValue == 1000 || unitValue == (1 << 10)) {
            unitString = kilobyteUnit;
        } else if (unitValue == 1000000 || unitValue == (1 << 20)) {
            unitString = megabyteUnit;
        } else if (unitValue == 1000000000 || unitValue == (1 << 30)) {
            unitString = gigabyteUnit;
        } else if (unitValue == -727379968L || unitValue == 0) {
            // 1000^4 and 1024^4 as overflowed int values
            unitString = terabyteUnit;
        }
        return unitString;
    }

    /**
     * Zeroing the timestamp makes the next getData call start a refresh, unless a refresh thread
     * is still alive.
     */
    public final void cleaDataCache() {
        lastRefreshMillis = 0;
    }

    public final void clearDb() {
        appUsageDb.delete();
        networkUsageDb.delete();
    }

    /**
     * Empties the list in the current UsageData as well, so the cached view is cleared at once
     * instead of at the next refresh.
     */
    public final void clearRecentConnectionRecords() {
        connectionDb.clear();
        usageData.recentConnections.clear();
    }

    public final void consolidate(String startDate) {
        appUsageDb.consolidate(startDate);
        networkUsageDb.consolidate(startDate);
    }

    /**
     * Results come back in store order: app, network, connection.
     */
    public final int[] dumpDb() {
        return new int[]{appUsageDb.dumpDb(), networkUsageDb.dumpDb(), connectionDb.dumpDb()};
    }

    /**
     * Rescales per-app counts so their sum matches the MDS plus WiFi total for the same dates,
     * changing the returned entries in place. For example, apps summing to 800 bytes against a
     * network total of 1000 give a scale of 1.25, so an app with 400 bytes received becomes 500.
     */
    public final ArrayList getAppUsage(String startDate, String endDate) {
        ArrayList appUsage = appUsageDb.getAppUsage(startDate, endDate);
        NamedUsage mds = getNetworkUsage(startDate, endDate, "MDS");
        NamedUsage wifi = getNetworkUsage(startDate, endDate, "WiFi");

        long netTotal = mds.getTotalBytes() + wifi.getTotalBytes();

        long appTotal = 0;
        for (ProcessUsage u : (ArrayList<ProcessUsage>) appUsage) {
            appTotal += u.getTotalBytes();
        }

        // Skipped when the apps recorded nothing, which also avoids dividing by zero.
        if (appTotal > 0) {
            float scale = (float) netTotal / (float) appTotal;
            AppLogger.info(TAG, String.format("type:app scale %f", scale));
            for (ProcessUsage u : (ArrayList<ProcessUsage>) appUsage) {
                u.setBytesTx((long) (scale * u.getBytesTx()));
                u.setBytesRx((long) (scale * u.getBytesRx()));
            }
        }

        return appUsage;
    }

    /**
     * Covers the calendar month to date, unlike getBillingPeriodUsage, which starts at the
     * configured billing day.
     */
    public final long getCurrentMonthUsage(String connectionType) {
        String endDate = DateUtils.getCurrentDateString();
        String startDate = DateUtils.getFirstDayOfMonth();
        NamedUsage usage = getNetworkUsage(startDate, endDate, connectionType);
        return usage.getTotalBytes();
    }

    /**
     * Never waits for the refresh. It returns whatever UsageData is cached now, and the rebuilt
     * object replaces it later. A thread starts only when the cache is over 15 seconds old and no
     * refresh thread is alive, so callers share one refresh. The first call finds
     * lastRefreshMillis at zero, starts a refresh and returns the empty initial UsageData.
     */
    public final synchronized UsageData getData() {
        AppLogger.info(TAG, "getData");

        long now = System.currentTimeMillis();
        if (now - lastRefreshMillis > REFRESH_CACHE_MILLIS
                && (refreshThread == null || !refreshThread.isAlive())) {
            AppLogger.info(TAG, "getData: calling refreshData()");
            refreshThread = new SafeThread(new RefreshTask(this));
            refreshThread.start();
        } else {
            AppLogger.info(TAG, "getData: returning cache");
        }

        return usageData;
    }

    /**
     * Covers the previous calendar month, from its first day to its last.
     */
    public final long getLastMonthUsage(String connectionType) {
        String startDate = DateUtils.getPreviousMonthFirstDay();
        String endDate = DateUtils.getPreviousMonthLastDay();
        NamedUsage usage = getNetworkUsage(startDate, endDate, connectionType);
        return usage.getTotalBytes();
    }

    /**
     * Keeps the first nine entries in the order the list was returned and folds the rest into one
     * Other entry. Any part of mdsWifiTotalBytes not covered by the app sum is added to Other, and
     * the list is then sorted by bytes, largest first. For example, twelve apps whose last three
     * total 300 bytes, with a network total 50 above the app sum, give an Other entry of 350.
     */
    public final ArrayList getModifiedAppUsage(String startDate, String endDate, long mdsWifiTotalBytes,
                                                  String otherAppName) {
        ArrayList appUsage = getAppUsage(startDate, endDate);
        long appUsageTotalBytes = 0;
        for (int i = 0; i < appUsage.size(); i++) {
            ProcessUsage app = (ProcessUsage) appUsage.get(i);
            appUsageTotalBytes = (app.getTotalBytes() + appUsageTotalBytes);
        }
        long otherAppUsageBytes = 0;
        for (int j = 9; j < appUsage.size(); j++) {
            ProcessUsage app = (ProcessUsage) appUsage.get(j);
            otherAppUsageBytes = (app.getTotalBytes() + otherAppUsageBytes);
        }
        while (appUsage.size() > 9) {
            appUsage.remove(9);
        }

        long remaining = mdsWifiTotalBytes - appUsageTotalBytes;
        if (remaining > 0) {
            otherAppUsageBytes += remaining;
            AppLogger.info(TAG, String.format("added %d bytes to Other", remaining));
        }

        // Other is added only when it has bytes, so no empty row appears.
        if (otherAppUsageBytes > 0) {
            appUsage.add(new ProcessUsage("", otherAppName, "", 0, otherAppUsageBytes, 0L));
        }

        Collections.sort(appUsage, comparator);
        return appUsage;
    }

    public final NamedUsage getNetworkUsage(String startDate, String endDate, String type) {
        return networkUsageDb.getNetworkUsage(startDate, endDate, type);
    }

    public final NamedUsage getNetworkUsageIncludeEndOnly(String startDate, String endDate, String type) {
        return networkUsageDb.getNetworkUsageIncludeEndOnly(startDate, endDate, type);
    }

    public final NamedUsage getNetworkUsageIncludeStartOnly(String startDate, String endDate, String type) {
        return networkUsageDb.getNetworkUsageIncludeStartOnly(startDate, endDate, type);
    }

    /**
     * Imports only the app and network stores, in that order.
     */
    public final int[] importDb() {
        return (new int[]{appUsageDb.importDb(), networkUsageDb.importDb()});
    }

    /**
     * Handles one counter sample. The mobile counters go to the cap monitor, each running process
     * with UID traffic is recorded under its label, and both stores receive the new counters. On
     * the first sample of a new hour it closes the previous hour under the date it belonged to,
     * then checks for a billing rollover and whether maintenance is due.
     */
    public final void process(DataUsage wifi, DataUsage mds) {
        if (mds != null) {
            mdsCapTracker.process(mds);
        }

        ArrayList apps = new ArrayList();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (Build.VERSION.SDK_INT >= 8 && procList != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                long txb = TrafficStats.getUidTxBytes(proc.uid);
                long rxb = TrafficStats.getUidRxBytes(proc.uid);

                // TrafficStats reports per UID, so processes that share a UID each carry that
                // UID's totals. Processes where both values are zero or unsupported are skipped.
                if ((txb > 0) || (rxb > 0)) {
                    apps.add(new ProcessUsage("now", getAppLabel(proc.processName), proc.processName, proc.pid, txb, rxb));
                }
            }
        }
        processUsageList = apps;
        appUsageDb.updateCounters(processUsageList);
        networkUsageDb.updateCounters(wifi, mds);

        //determine if the hour has rolled over so to write counters
        String dateNow = DateUtils.getCurrentDateString();
        String dateHourNow = DateUtils.getCurrentDateHourString();
        if (!lastHour.equals(dateHourNow)) {
            AppLogger.info(TAG, "writing usage records to DB");

            //write out the counters of the previous period; on the first pass they hold what was
            //counted today since start-up
            if (lastHour.length() > 0) {
                // On the first pass lastDate still holds the sentinel, so the counters are filed
                // under today.
                String closedDate = lastDate.equals(defaultValue) ? dateNow : lastDate;
                appUsageDb.handleTimeBoundary(closedDate, processUsageList);
                networkUsageDb.handleTimeBoundary(closedDate);
            }

            lastDate = dateNow;
            lastHour = dateHourNow;

            //check if we have rolled over billing period
            String startDay = DateUtils.getStartBillingDateString(mdsCapTracker.getStartDate());
            // On the first pass lastBillingStart holds the sentinel, so the cap parameters are
            // reloaded but warnings are kept. On a real rollover resetWarned is true and earlier
            // warnings are cleared.
            if (!lastBillingStart.equals(startDay)) {

                setMdsCapParams(mdsCapTracker.getWarn(), mdsCapTracker.getCap(), mdsCapTracker.getStartDate(),
                        !lastBillingStart.equals(defaultValue));
                lastBillingStart = DateUtils.getStartBillingDateString(mdsCapTracker.getStartDate());
            }

            ApplicationPrefs prefs = ApplicationPrefs.getInstance(context);
            // Maintenance runs on its own thread, so purging does not run on the poll's thread.
            if (prefs.isDbMaintenanceRequired()) {
                Runnable checkDbMaintRunnable = new DbMaintenanceTask(this, prefs);
                SafeThread t = new SafeThread(checkDbMaintRunnable, "OM.UsageHelper.DbMaintenance");
                t.start();
            }
        }
    }

    /**
     * Rebuilds the whole UsageData. It files pending counters, gathers monthly, billing-period,
     * daily and weekly totals, scales the chart series for each view, builds the app list for the
     * current billing period and swaps the result in.
     */
    public final void refreshData() {
        // Files the current counters under lastDate before the stores are read back.
        writeCounters();

        biteUnit = context.getResources().getString(R.string.bite);
        kilobyteUnit = context.getResources().getString(R.string.kilobyte);
        megabyteUnit = context.getResources().getString(R.string.megabyte);
        gigabyteUnit = context.getResources().getString(R.string.gigabyte);
        terabyteUnit = context.getResources().getString(R.string.terabyte);
        petabyteUnit = context.getResources().getString(R.string.petabyte);
        exabyteUnit = context.getResources().getString(R.string.exabyte);
        zetabyteUnit = context.getResources().getString(R.string.zetabyte);

        long wifiLastBytes = getLastMonthUsage("WiFi");
        long wifiCurrBytes = getCurrentMonthUsage("WiFi");
        double[] wifiBillingUsage = getBillingPeriodUsage("WiFi");
        double[] mdsBillingUsage = getBillingPeriodUsage("MDS");
        double[] wifiDailyUsage = getDailyUsage("WiFi");
        double[] mdsDailyUsage = getDailyUsage("MDS");
        double[] wifiWeeklyUsage = getWeeklyUsage("WiFi");
        double[] mdsWeeklyUsage = getWeeklyUsage("MDS");

        double[][] dailyStats = new double[][]{wifiDailyUsage, mdsDailyUsage};
        double[][] weeklyStats = new double[][]{wifiWeeklyUsage, mdsWeeklyUsage};
        double[][] monthlyStats = new double[][]{wifiBillingUsage, mdsBillingUsage};

        // Each view gets one scale shared by its WiFi and mobile series, so both series in a chart
        // use the same unit.
        String dailyScale = chartScaler.getScaleForData(dailyStats);
        String weeklyScale = chartScaler.getScaleForData(weeklyStats);
        String monthlyScale = chartScaler.getScaleForData(monthlyStats);

        dailyStats = chartScaler.doConversion(dailyStats, dailyScale);
        weeklyStats = chartScaler.doConversion(weeklyStats, weeklyScale);
        monthlyStats = chartScaler.doConversion(monthlyStats, monthlyScale);

        ArrayList recentConnections = new ArrayList();
        // Copied into a new list, so the cached UsageData does not hold the store's own
        // collection.
        for (Object rec : connectionDb.getRecentConnections()) {
            recentConnections.add(rec);
        }

        String startDate = DateUtils.getStartBillingDateString(SettingsManager.getInstance(context).getMdsUsageStartDate());
        String endDate = DateUtils.getCurrentDateString();
        NamedUsage mds = getNetworkUsage(startDate, endDate, "MDS");
        NamedUsage wifi = getNetworkUsage(startDate, endDate, "WiFi");
        ArrayList appUsageList = getModifiedAppUsage(startDate, endDate,
                mds.getTotalBytes() + wifi.getTotalBytes(), context.getString(R.string.app_usage_other));
        ArrayList apps = new ArrayList();

        try {
            // If conversion fails partway, the apps converted so far are kept.
            for (ProcessUsage usg : (ArrayList<ProcessUsage>) appUsageList) {
                AppUsage au = new AppUsage(usg.getAppName(), usg.getTotalBytes());
                apps.add(au);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception" + e.getMessage());
        }

        // Swapped under the same lock as getData, so a caller sees the new data together with its
        // timestamp. Index 5 is the current billing period's WiFi value.
        synchronized (this) {
            usageData = new UsageData(wifiLastBytes, wifiCurrBytes, dailyStats, weeklyStats, monthlyStats,
                    dailyScale, weeklyScale, monthlyScale, wifiBillingUsage[5],
                    mds, wifi, apps, recentConnections);
            lastRefreshMillis = System.currentTimeMillis();
        }

        // Sent after the swap. Because lastRefreshMillis was just set, a receiver that calls
        // getData gets this data instead of starting another refresh.
        final Intent refreshBroadcast = new Intent(USAGE_DATA_REFRESHED_ACTION);
        context.sendBroadcast(refreshBroadcast);
    }

    /**
     * Mobile baselines go to both the network store and the cap monitor, while WiFi baselines go
     * only to the store.
     */
    public final void setLastMdsCounters(DataUsage last) {
        networkUsageDb.setLastMdsCounters(last);
        mdsCapTracker.setLastCounters(last);
    }

    public final void setLastWifiCounters(DataUsage last) {
        networkUsageDb.setLastWifiCounters(last);
    }

    /**
     * Recomputes MDS usage from the billing start day to today and passes it to the monitor with
     * the warning flag, cap and start day. When resetWarned is true, earlier warnings are cleared.
     */
    public final void setMdsCapParams(boolean warn, long cap, int startDate, boolean resetWarned) {
        AppLogger.info(TAG, "setMdsCapParams");

        String start = DateUtils.getStartBillingDateString(startDate);
        String end = DateUtils.getCurrentDateString();
        NamedUsage mds = getNetworkUsage(start, end, "MDS");
        mdsCapTracker.setParameters(warn, cap, mds.getTotalBytes(), startDate);
        if (resetWarned) {
            mdsCapTracker.resetWarnings();
        }
    }

    /**
     * Samples OS counters and passes them to the connection helper and to process as WiFi or
     * mobile, according to the active flags. When neither flag is set, the sample is taken but
     * nothing is recorded.
     */
    public final void updateTrafficStats() {
        trafficCounters.updateFromOs();
        if (wifiActive) {
            ServiceLocator.getSQMConnectionHelper().updateWifiCounters(trafficCounters);
            process(trafficCounters, null);
        } else if (mobileActive) {
            ServiceLocator.getSQMConnectionHelper().updateMdsCounters(trafficCounters);
            process(null, trafficCounters);
        }
    }

    /**
     * Does nothing until process has handled its first sample, because lastDate holds the sentinel
     * until then.
     */
    public final void writeCounters() {
        if (!lastDate.equals("undefined")) {
            appUsageDb.handleTimeBoundary(lastDate, processUsageList);
            networkUsageDb.handleTimeBoundary(lastDate);
        }
    }
}
