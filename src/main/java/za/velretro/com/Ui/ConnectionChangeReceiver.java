/*
 * Broadcast receiver that asks the dashboard to update its data usage display when it gets the
 * usage-data-refreshed action. Every other action is ignored.
 */
package za.velretro.com.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import za.velretro.com.broadcast.UsageHelper;

final class ConnectionChangeReceiver extends BroadcastReceiver {
    final MainDashboardActivity activity;

    ConnectionChangeReceiver(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        var action = intent.getAction();
        if (action.equals(UsageHelper.USAGE_DATA_REFRESHED_ACTION))
            activity.updateDataUsage();
    }
}
