/*
 * Handler tied to the dashboard activity that adds no handling of its own. Each message is passed
 * on to the base Handler.
 */
package za.velretro.com.Ui;

import android.os.Handler;
import android.os.Message;

final class MainDashboardHandler extends Handler {
    final MainDashboardActivity activity;

    MainDashboardHandler(MainDashboardActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
