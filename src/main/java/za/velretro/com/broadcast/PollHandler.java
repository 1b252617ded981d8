/*
 * Drives the periodic traffic poll on the Looper of the thread that built the helper. Each message
 * with what 1 processes a fresh counter sample and then queues the next poll.
 */
package za.velretro.com.broadcast;

import android.os.Handler;
import android.os.Message;

import za.velretro.com.Util.AppLogger;

final class PollHandler extends Handler {
    final UsageHelper usageHelper;

    PollHandler(UsageHelper usageHelper) {
        super();
        this.usageHelper = usageHelper;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1:
                AppLogger.verbose("OM.UsageHelper", "POLLING_TRAFFIC_STATS");
                // The sample is processed before schedulePoll runs, so message 1 is already
                // consumed and the hasMessages guard lets the next poll be queued.
                usageHelper.updateTrafficStats();
                usageHelper.schedulePoll();
                break;
        }
    }
}
