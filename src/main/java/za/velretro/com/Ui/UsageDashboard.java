/*
 * Shows mobile and Wi-Fi data usage: a usage meter, a usage graph, a per-app list and recent
 * connections. Data arrives either as a serializable "data" extra in onCreate or from
 * UsageHelper.getData() in onResume. Between onResume and onPause, UsageDashboardReceiver is
 * registered for the usage-refreshed broadcast. bindUsageData is the single place that fills the
 * views. Wi-Fi-only mode hides the meter, and on pre-Froyo devices only the usage views and the
 * connection list are filled.
 */
package za.velretro.com.Ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import za.velretro.com.R;
import za.velretro.com.Ui.view.AppUsageAdapter;
import za.velretro.com.Ui.view.ActionBarView;
import za.velretro.com.Ui.view.ConnectionListAdapter;
import za.velretro.com.Ui.view.UsageGraphView;
import za.velretro.com.Ui.view.UsageMeterView;
import za.velretro.com.Ui.view.UsageViews;
import za.velretro.com.Ui.view.ViewIndicator;
import za.velretro.com.Util.DateUtils;
import za.velretro.com.Util.UsageData;
import za.velretro.com.broadcast.BillingPeriod;
import za.velretro.com.broadcast.NamedUsage;
import za.velretro.com.broadcast.UsageHelper;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.SettingsManager;

/**
 * View for the Usage Dashboard
 */
public class UsageDashboard extends BaseActivity {


    private static String logTag = "OM.UsageDashboard";
    /**
     * Recomputed on every bind from the Wi-Fi-only preference, and decides whether the meter
     * region is filled or hidden.
     */
    private boolean showUsageMeter = true;
    /**
     * Holds the mobile usage from the most recent bind.
     */
    private NamedUsage totalUsage;

    /**
     * Built with this activity so that the receiver can update the dashboard. Registration follows
     * onResume and onPause.
     */
    private BroadcastReceiver usageReceiver = new UsageDashboardReceiver(this);

    /**
     * Does nothing when usageData is null. It can run twice in a row, from the intent extra in
     * onCreate and again from the helper in onResume, so every view is fully reset or rewritten
     * each time.
     */
    final void bindUsageData(UsageData usageData) {
        if (usageData != null) {
            ApplicationPrefs prefs = ApplicationPrefs.getInstance(this);

            int graphType;
            // Wi-Fi-only mode uses graph type 1 and hides the meter. Otherwise it uses type 2 with
            // the meter shown.
            if (prefs.isWiFiOnly()) {
                showUsageMeter = false;
                graphType = 1;
            } else {
                showUsageMeter = true;
                graphType = 2;
            }
            UsageViews usage_views = (UsageViews) findViewById(R.id.usage_views);
            // Clears children left by an earlier bind before setViews rebuilds them.
            usage_views.removeAllViews();
            double maxUsage;
            double[][] dailyUsage;
            double[][] weeklyUsage;
            double[][] monthlyUsage;
            ArrayList connectionRecords = new ArrayList<>();
            ArrayList appUsages = new ArrayList<>();
            String chartLabel1 = null;
            String chartLabel2 = null;
            String chartLabel3 = null;
            maxUsage = usageData.maxUsage;

            dailyUsage = usageData.dailyUsage;
            weeklyUsage = usageData.weeklyUsage;
            monthlyUsage = usageData.monthlyUsage;
            connectionRecords = usageData.recentConnections;
            chartLabel1 = usageData.dailyLabel;
            chartLabel2 = usageData.weeklyLabel;
            chartLabel3 = usageData.monthlyLabel;
            appUsages = usageData.appUsages;
            totalUsage = usageData.mobileUsage;
            NamedUsage wifiUsage = usageData.wifiUsage;

            // The monthly label is the only chart label handed to the scrolling views.
            usage_views.setViews(prefs.isPreFroyo(), prefs.isWiFiOnly(), maxUsage, chartLabel3);
            usage_views.setHorizontalScrollBarEnabled(false);
            usage_views.setVerticalScrollBarEnabled(false);

            // indicator
            ViewIndicator viewIndicator = (ViewIndicator) findViewById(R.id.usage_view_indicator);
            // A small screen hides the indicator, and it is also never attached below.
            if (isSmallScreen()) {
                viewIndicator.setVisibility(View.GONE);
            }
            // On pre-Froyo devices the indicator is hidden and the graph is not initialised. The
            // whole meter, graph and app-list block below is also skipped.
            if (prefs.isPreFroyo()) {
                viewIndicator.setVisibility(View.GONE);
            } else {
                if (!isSmallScreen()) {
                    usage_views.setViewIndicator(viewIndicator);
                }

                // graph
                UsageGraphView usage_graph = (UsageGraphView) findViewById(R.id.usage_graph);
                usage_graph.initView(graphType);
            }

            if (!prefs.isPreFroyo()) {
                // Formats the limit with one decimal in the default locale and adds the unit text.
                // A 2.5 GB setting gives "2.5" followed by the string that getUnitString returns
                // for the gigabyte multiplier.
                String usageLimit = String.format("%.1f", SettingsManager.getInstance(getApplicationContext()).getMdsUsageLimit())
                        + UsageHelper.getUnitString(SettingsManager.getInstance(getApplicationContext()).getMdsUsageUnit());
                // usage meter
                long totalBytes = totalUsage.getTotalBytes() + wifiUsage.getTotalBytes();
                // This label counts mobile bytes only. totalBytes, the sum of mobile and Wi-Fi, is
                // used for the app list and the total line.
                String totalDataUsage = UsageHelper.getBytesString(totalUsage.getTotalBytes());
                Date billingDate = BillingPeriod.getBillingDate(getApplicationContext());
                Date billingEndDate = BillingPeriod.getCurrentMonthLastDay(getApplicationContext());

                if (showUsageMeter) {
                    // Percent of the byte limit used. For example, 536870912 bytes used against a
                    // 1073741824-byte limit gives 50.0. A zero limit leaves it at 0 instead of
                    // dividing by zero.
                    double usage = totalUsage.getTotalBytes();
                    double limit = SettingsManager.getInstance(getApplicationContext()).getMdsUsageLimitBytes();
                    double percent = 0.0;
                    if (limit != 0.0) {
                        percent = (usage / limit) * 100.0;
                    }

                    Resources resources = getResources();
                    // Whole days from now until the last day of the current month.
                    int daysRemaining = DateUtils.daysBetween(new Date(), billingEndDate);
                    TextView txt = (TextView) findViewById(R.id.usage_meter_sub_heading_id);
                    String subheading = String.format(resources.getString(R.string.usage_meter_sub_heading),
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(billingDate));
                    // daysRemaining both picks the plural form and fills the number in.
                    String remaining = resources.getQuantityString(R.plurals.usage_meter_days_remaining,
                            daysRemaining, Integer.valueOf(daysRemaining));
                    txt = (TextView) findViewById(R.id.usage_meter_sub_heading_id);
                    txt.setText(subheading);
                    txt = (TextView) findViewById(R.id.usage_meter_usage_id);
                    txt.setText(totalDataUsage);
                    txt = (TextView) findViewById(R.id.usage_meter_limit_id);
                    txt.setText(usageLimit);
                    txt = (TextView) findViewById(R.id.usage_meter_remaining_id);
                    txt.setText(remaining);
                    UsageMeterView usageMeter = (UsageMeterView) findViewById(R.id.usage_meter);
                    // Passes a fraction rather than a percent, so the 50.0 example becomes 0.5.
                    usageMeter.setPercentage(percent / 100.0, true);
                } else {
                    // In Wi-Fi-only mode the meter region is hidden instead of filled.
                    findViewById(R.id.usage_meter_region).setVisibility(View.GONE);
                }

                Date currentDay = new Date();
                UsageGraphView usageGraph = (UsageGraphView) findViewById(R.id.usage_graph);
                // Passes all three series with their labels and today's date.
                usageGraph.setUsageData(currentDay, dailyUsage, weeklyUsage, monthlyUsage, chartLabel1, chartLabel2, chartLabel3);

                ListView appList = (ListView) findViewById(R.id.usage_app_list);
                // Receives the combined mobile and Wi-Fi total, so app usage is set against both.
                AppUsageAdapter listAdapter = new AppUsageAdapter(appUsages, this, totalBytes);
                appList.setAdapter(listAdapter);

                // Same subheading text as the meter's, rebuilt here because the meter branch may
                // not have run.
                String subheading = String.format(getResources().getString(R.string.usage_meter_sub_heading),
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(billingDate));

                TextView txt = (TextView) findViewById(R.id.total_usage);
                txt.setText(UsageHelper.getBytesString(totalBytes));
                txt = (TextView) findViewById(R.id.app_usage_subheading);
                txt.setText(subheading);

            }
            // recent connections
            ListView connectionList = (ListView) findViewById(R.id.usage_connection_list);
            // Always rebound, including on pre-Froyo devices.
            ConnectionListAdapter listAdapter = new ConnectionListAdapter(connectionRecords, this);
            connectionList.setAdapter(listAdapter);
        }
    }

    /**
     * Compares the default display's height in pixels against 400.
     */
    private boolean isSmallScreen() {
        WindowManager m= (WindowManager)getSystemService(WINDOW_SERVICE);
        return m.getDefaultDisplay().getHeight() < 400;
    }

    /**
     * Clears the stored recent connections first, then removes the adapter so the list shows empty
     * without waiting for a refresh.
     */
    public void clearRecentConnections(View v) {
        UsageHelper usageHelper = UsageHelper.getInstance(getApplicationContext());
        usageHelper.clearRecentConnectionRecords();
        ListView connectionList = (ListView) findViewById(R.id.usage_connection_list);
        connectionList.setAdapter(null); // set empty ;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.data_usage_main);
        actionBar = (ActionBarView) findViewById(R.id.action_bar);
        actionBar.showSettingsMenu(true);
        Intent intent = getIntent();
        if (intent != null) {
            // Usage data can arrive with the launching intent. When the extra is missing, the view
            // stays unbound until onResume.
            UsageData data = (UsageData) intent.getSerializableExtra("data");
            if (data != null) {
                bindUsageData(data);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered, so the pair stays balanced.
        unregisterReceiver(usageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the data is read, then the dashboard is bound with the
        // helper's current data.
        IntentFilter connectivityFilter = new IntentFilter(UsageHelper.USAGE_DATA_REFRESHED_ACTION);
        registerReceiver(usageReceiver, connectivityFilter);
        UsageHelper usageHelper = UsageHelper.getInstance(this);
        UsageData usageData = usageHelper.getData();
        bindUsageData(usageData);
    }

    public void setLimit(View v) {
        Intent intent = new Intent(this, UsageLimitActivity.class);
        startActivity(intent);

    }

}
