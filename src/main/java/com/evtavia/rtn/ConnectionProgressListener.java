/*
 * Turns connection-progress events for WiFi networks that require authentication into RTN messages
 * sent through MessagingClient.sendRTNMessage. Events for other network types, or for networks
 * without authentication, return early. The remaining events are mapped by connection state to a
 * numeric event id, an RtnErrorCode and a flag. Failure states are reported only when the
 * connection did not originate from ConnectionOrigin.OS_CONN, while CONNECTED and RECEIVED_IP are
 * reported whatever the origin.
 */
package com.evtavia.rtn;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.bus2.EventReceiver;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.events.OMConnectionProgressEvent;
import za.velretro.com.events.OMEvent;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

final class ConnectionProgressListener extends EventReceiver {
    final MessagingClient manager;
    
    private ConnectionProgressListener(MessagingClient _manager)
    {
        manager = _manager;
    }

    /**
     * The byte argument is ignored; this package-visible constructor only forwards to the private
     * one.
     */
    ConnectionProgressListener(MessagingClient _manager, byte marker)
    {
        this(_manager);
    }
    
    public void onEvent(OMConnectionProgressEvent event) {
        WiFiNetwork wiFiNetwork = null;

        // instanceof is also false for a null network, so such events return here too.
        if (event.getNetwork() instanceof WiFiNetwork)
        {
            wiFiNetwork = (WiFiNetwork) event.getNetwork();
        }
        else 
        {
            // don't handle events for connections that are not wifi
            return;
        }

        if (wiFiNetwork != null && !wiFiNetwork.requiresAuthentication()) 
        {
            // don't handle events for connections not requiring authentication
            AppLogger.debug("OM.RTNManager", "not an ipass network, ignoring RTN");
            return;
        }

        // From here on, wiFiNetwork is known to be non-null and to require authentication.
        ConnectionState connectionState = event.getStatus();
        AppLogger.info("OM.RTNManager", String.format("Network=%s State=%s", 
                wiFiNetwork.ssid, connectionState.toString()));
        ConnectionOrigin connectionMode = event.getConnectionMode();

        // don't handle events for connections not requiring authentication
        if (wiFiNetwork != null && !wiFiNetwork.requiresAuthentication()) 
        {
            AppLogger.debug("OM.RTNManager", "not an ipass network, ignoring RTN");
        }
        else 
        {
            switch (connectionState) 
            {
                case ASSOCIATION_FAILED:
                    // Failures of connections whose origin is ConnectionOrigin.OS_CONN are not
                    // reported.
                    if (connectionMode != ConnectionOrigin.OS_CONN) 
                    {
                        manager.sendRTNMessage(16, RtnErrorCode.LinkFailure, "", "",  Boolean.valueOf(false));
                        AppLogger.debug("OM.RTNManager",
                                        "sent RTN for association failure");
                    }
                    break;

                case CONNECTED:
                    manager.sendRTNMessage(20, RtnErrorCode.Success, "", "",  Boolean.valueOf(false));
                    AppLogger.debug("OM.RTNManager",
                                    "sent RTN for connected state");
                    break;

                case IP_CONFIG_FAILED:
                    if (connectionMode != ConnectionOrigin.OS_CONN) 
                    {
                        manager.sendRTNMessage(17, RtnErrorCode.FailedToObtainIPAddress, "", "",  Boolean.valueOf(false));
                        AppLogger.debug("OM.RTNManager",
                                        "sent RTN for IP config failed");
                    }
                    break;
                    
                case AMION_FAILED:
                    if (connectionMode != ConnectionOrigin.OS_CONN) 
                    {
                        manager.sendRTNMessage(22, RtnErrorCode.AmIOnFailure, "", "",  Boolean.valueOf(false));
                        AppLogger.debug("OM.RTNManager",
                                        "sent RTN for amion failure");
                    }
                    break;

                case RECEIVED_IP:
                    // RECEIVED_IP is the only state that passes true as the last argument, which
                    // RtnRequestEventListener fills from the event's isSynchronous flag.
                    manager.sendRTNMessage(12, RtnErrorCode.Success, "", "",  Boolean.valueOf(true));
                    AppLogger.debug("OM.RTNManager",
                                    "sent RTN for IP acquired state");
                    break;

                // Any other state sends nothing.
                default:
                    break;
            }
        }
    }

    /**
     * This is the bus entry point. The unchecked cast throws ClassCastException if this receiver
     * gets any event that is not an OMConnectionProgressEvent.
     */
    @Override
    public final void onEvent(OMEvent event) {
        onEvent((OMConnectionProgressEvent) event);
    }
}
