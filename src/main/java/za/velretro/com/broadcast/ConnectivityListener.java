package za.velretro.com.broadcast;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.state.ConnectionLevel;

/**
 * Follows the active network type for the usage counters: bytes seen so far go to the type that
 * carried them, and a newly connected type starts counting from the current OS totals.
 */
final class ConnectivityListener extends EventReceiver<OMConnectivityEvent> {
    final UsageHelper helper;

    private ConnectivityListener(UsageHelper helper) {
        this.helper = helper;
    }

    /**
     * The byte argument is not read.
     */
    ConnectivityListener(UsageHelper helper, byte marker) {
        this(helper);
    }

    @Override
    public final void onEvent(OMConnectivityEvent event) {
        String type = event.getNetworkType();
        ConnectionLevel level = event.getConnectionState();
        boolean connected = type != null && (level == ConnectionLevel.CONNECTED || level == ConnectionLevel.ONLINE);
        if (connected) {
            // On a change of type, the bytes so far are counted for the old type first. The new
            // type then starts from the current OS totals.
            if (!type.equals(this.helper.connectionType)) {
                UsageHelper.updateCountersFromOs(this.helper);
                this.helper.connectionType = type;
                UsageHelper.saveLastCounters(this.helper);
            }
        } else if (type != null && type.equals(this.helper.connectionType)) {
            UsageHelper.updateCountersFromOs(this.helper);
            this.helper.connectionType = "";
        }
        // Passed on for every event, also when type is null.
        this.helper.setConnectionState(type, level);
    }
}
