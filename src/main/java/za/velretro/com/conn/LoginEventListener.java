/*
 * Bus receiver that passes each login event to the connection manager's static handler, one call
 * at a time per listener.
 */
package za.velretro.com.conn;

import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMLoginEvent;

final class LoginEventListener extends EventReceiver {

    final ConnectionManager manager;

    LoginEventListener(final ConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(final OMEvent event) {
        // Any event other than an OMLoginEvent makes this cast throw ClassCastException.
        onEvent((OMLoginEvent) event);
    }

    public final void onEvent(final OMLoginEvent event) {
        synchronized (this) {
            ConnectionManager.onLoginEvent(this.manager, event);
        }
    }
}
