package za.velretro.com.Util;

import java.io.Serializable;
import java.util.ArrayList;

import za.velretro.com.broadcast.NamedUsage;

/**
 * One snapshot of the usage screen's data, built by UsageHelper.refreshData. Chart values are
 * already scaled to the unit named by the matching label (WiFi row first, then mobile).
 */
public final class UsageData implements Serializable {
    public long wifiUsedBytes;
    public long wifiTotalBytes;
    public double[][] dailyUsage;
    public double[][] weeklyUsage;
    public double[][] monthlyUsage;
    public String dailyLabel;
    public String weeklyLabel;
    public String monthlyLabel;
    public double maxUsage;
    public NamedUsage mobileUsage;
    public NamedUsage wifiUsage;
    public ArrayList appUsages = new ArrayList();
    public ArrayList recentConnections = new ArrayList();

    /** Before the first refresh: no bytes counted yet on either network. */
    public UsageData() {
        // Chart arrays and labels stay null and maxUsage stays 0 here; readers must allow for
        // that.
        mobileUsage = new NamedUsage("usage", "MDS", 0, 0);
        wifiUsage = new NamedUsage("usage", "WiFi", 0, 0);
    }

    /** wifiLastBytes: WiFi bytes of the previous month; wifiCurrBytes: of this month so far. */
    public UsageData(long wifiLastBytes, long wifiCurrBytes, double[][] dailyUsage, double[][] weeklyUsage,
                     double[][] monthlyUsage, String dailyLabel, String weeklyLabel, String monthlyLabel,
                     double maxUsage, NamedUsage mobileUsage, NamedUsage wifiUsage, ArrayList appUsages,
                     ArrayList recentConnections) {
        // wifiUsedBytes gets the previous month's WiFi bytes and wifiTotalBytes gets this month's.
        this.wifiUsedBytes = wifiLastBytes;
        this.wifiTotalBytes = wifiCurrBytes;
        this.dailyUsage = dailyUsage;
        this.weeklyUsage = weeklyUsage;
        this.monthlyUsage = monthlyUsage;
        this.dailyLabel = dailyLabel;
        this.weeklyLabel = weeklyLabel;
        this.monthlyLabel = monthlyLabel;
        this.maxUsage = maxUsage;
        this.mobileUsage = mobileUsage;
        this.wifiUsage = wifiUsage;
        // The lists are kept as passed, without a copy, and they replace the default empty lists.
        this.appUsages = appUsages;
        this.recentConnections = recentConnections;
    }
}
