/*
 * Refreshes the usage dashboard when a broadcast with the usage-refreshed action arrives. It reads
 * the latest data from the UsageHelper singleton, obtained with the dashboard as context, and
 * binds that data. Broadcasts with any other action are ignored.
 */
package za.velretro.com.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.broadcast.UsageHelper;

final class UsageDashboardReceiver extends BroadcastReceiver {
    final UsageDashboard dashboard;

    UsageDashboardReceiver(UsageDashboard usageDashboard) {
        this.dashboard = usageDashboard;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(UsageHelper.USAGE_DATA_REFRESHED_ACTION)) {
            this.dashboard.bindUsageData(UsageHelper.getInstance(this.dashboard).getData());
        }
    }
}
