/*
 * Bus receiver that passes each screen on or off event to the auto-connect manager; null events
 * are ignored.
 */
package za.velretro.com.conn;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMScreenEvent;

final class ScreenEventListener extends EventReceiver {

    final AutoConnectManager connectionManager;

    ScreenEventListener(final AutoConnectManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public final void onEvent(final OMEvent event) {
        // An event that is not an OMScreenEvent makes this cast throw ClassCastException.
        onEvent((OMScreenEvent) event);
    }

    public final void onEvent(final OMScreenEvent event) {
        if (event != null) {
            final boolean isScreenOn = event.isScreenOn();
            this.connectionManager.handleScreenStateChange(isScreenOn);
        }
    }
}
