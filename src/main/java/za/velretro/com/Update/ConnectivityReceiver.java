/*
 * Passes connectivity events from the event bus to ProvisionManager. ONLINE and DISCONNECTED
 * events update the state machine's connectivity flag; other states skip that step. Every non-null
 * event is then logged with the current update state and triggers runAutoUpdateCheck.
 */
package za.velretro.com.Update;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.events.OMEvent;

final class ConnectivityReceiver extends EventReceiver {
    final ProvisionManager owner;

    private ConnectivityReceiver(ProvisionManager owner2) {
        this.owner = owner2;
    }

    /**
     * The unused byte parameter gives package code a constructor distinct from the private one.
     */
    ConnectivityReceiver(ProvisionManager owner2, byte b) {
        this(owner2);
    }

    public final void onEvent(OMConnectivityEvent event) {
        if (event != null) {
            ProvisionManager provisionManager = this.owner;
            if (event != null) {
                switch (event.getConnectionState()) {
                    case ONLINE:
                        provisionManager.stateMachine.onConnectivityStateChange(true);
                        break;
                    case DISCONNECTED:
                        provisionManager.stateMachine.onConnectivityStateChange(false);
                        break;
                }
            }
            AppLogger.info("OM.ProvisionManager", "Status:", event.getConnectionState(), ", Network Type:", event.getNetworkType(), ", State: ", this.owner.stateMachine.state);
            this.owner.runAutoUpdateCheck();
        }
    }

    @Override
    public final void onEvent(OMEvent event) {
        // The bus entry point casts, so any event that is not an OMConnectivityEvent throws
        // ClassCastException here.
        onEvent((OMConnectivityEvent) event);
    }
}
