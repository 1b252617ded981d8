/*
 * Forwards RTN request events from the event bus to MessagingClient.sendRTNMessage, passing the
 * event's id, error code, username, password and synchronous flag unchanged.
 */
package com.evtavia.rtn;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.events.OMEvent;
import za.velretro.com.events.OMRtnRequestEvent;

final class RtnRequestEventListener extends EventReceiver {
    final MessagingClient manager;
    
    private RtnRequestEventListener(MessagingClient _manager)
    {
        manager = _manager;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    RtnRequestEventListener(MessagingClient _manager, byte marker)
    {
        this(_manager);
    }

    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMRtnRequestEvent) event);
    }
    
    public void onEvent(OMRtnRequestEvent event) {
        // A null event passes through the cast in the generic onEvent, so it is caught here,
        // logged and dropped.
        if (event == null) {
            AppLogger.error("OM.RTNManager", "received null OMRtnRequestEvent");
            return;
        }
        manager.sendRTNMessage(event.getEventID(),  event.getRtnErrorCode(), event.getUsername(), event.getPassword(), event.isSynchronous()); 
    }
}
