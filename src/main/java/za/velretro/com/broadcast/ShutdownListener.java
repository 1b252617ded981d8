package za.velretro.com.broadcast;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMShutdownEvent;

/**
 * Counts the last bytes and writes the open interval before the device shuts down.
 */
final class ShutdownListener extends EventReceiver<OMShutdownEvent> {
    final UsageHelper helper;

    private ShutdownListener(UsageHelper helper) {
        this.helper = helper;
    }

    ShutdownListener(UsageHelper helper, byte marker) {
        this(helper);
    }

    @Override
    public final void onEvent(OMShutdownEvent event) {
        // The counters are brought up to date first, so writeCounters stores bytes up to the
        // shutdown.
        UsageHelper.updateCountersFromOs(this.helper);
        this.helper.writeCounters();
    }
}
