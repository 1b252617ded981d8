/*
 * A screen-on event takes a traffic reading at once and then starts polling through the shared
 * UsageHelper. A screen-off event stops the polling, so the counters are read again only at the
 * next screen-on.
 */
package za.velretro.com.broadcast;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMScreenEvent;

/**
 * Polls the traffic counters only while the screen is on.
 */
final class ScreenListener extends EventReceiver<OMScreenEvent> {
    final UsageHelper helper;

    private ScreenListener(UsageHelper helper) {
        this.helper = helper;
    }

    ScreenListener(UsageHelper helper, byte marker) {
        this(helper);
    }

    @Override
    public final void onEvent(OMScreenEvent event) {
        if (event.isScreenOn()) {
            this.helper.updateTrafficStats();
            this.helper.schedulePoll();
        } else {
            UsageHelper.stopPoll(this.helper);
        }
    }
}
