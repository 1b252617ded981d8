/*
 * Completes a successful Wi-Fi connection. From the ConnectSuccessEvent payload it may start a new
 * session, sets the connected status with the event's reason code, and records INR parameters and
 * the end time. It computes the RTN pre-auth status code, then announces the connection on the
 * connection broadcast, the connection-result broadcast, the event bus as ONLINE and the
 * dispatcher. Finally it promotes the network with the auto-connect manager. A null payload is
 * logged and nothing else happens.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.conn.AutoConnectManager;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.SessionId;
import za.velretro.com.conn.state.ConnectSuccessEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.state.CaptiveStage;
import za.velretro.com.state.ConnectionLevel;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.dispatch.ConnectedEvent;
import za.velretro.com.dispatch.EventManager;

public final class WifiConnectedState extends BaseConnectionState {

    public WifiConnectedState(StateMachine sm) {
        super("WifiConnectedState", sm);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        ConnectSuccessEvent conn = (ConnectSuccessEvent)super.getPayload();
        
        if (conn  == null) {
            AppLogger.error(logTag, "received null payload in wificonnected state");
        }
        else {
            processConnected(conn);
        }
    }
    
    protected final void processConnected(ConnectSuccessEvent conn) {
        WiFiNetwork connectedNetwork = (WiFiNetwork)conn.getNetwork();
        
        // A new session id starts only for connections the OS made that succeeded at the
        // walled-garden or AmIOn stage; for example, an AUTO_CONN success keeps the current id.
        if(conn.getConnectionMode() == ConnectionOrigin.OS_CONN && 
           (conn.getConnectSuccessReason() == CaptiveStage.WALLED_GARDEN || 
            conn.getConnectSuccessReason() == CaptiveStage.AM_I_ON))
        {
            AppLogger.debug(logTag,"Incrementing SessionID for "
                    ,conn.getConnectionMode()
                    ," because ConnectSuccessReason is "
                    ,conn.getConnectSuccessReason());
            
            this.getConnectionManager().incrementSessionId();
            // Recorded after the increment, so the accumulator holds the new id.
            super.addLeafAccumulator(new LeafAccumulator("baseSessionId", 
                                                                 SessionId.getCurrentSessionId()));
        }
                
        int reasonCode = conn.getConnectionStatusCode();
        super.setConnectionStatus(1, reasonCode);
        
        if (connectedNetwork.requiresAuthentication())
        {
            super.setINRParams(this.getConnectionManager().getAppVisibilityDuringConnection(), connectedNetwork);
        }
        
        super.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", 
                                                            TimeUtil.getCurrentTime()));
        
        // Computed once, then both stored and passed to both broadcasts, so they report the same
        // value.
        String rtnStatusCode = getRTNPreAuthSQMStausCode();
        setRTNStatusCode(rtnStatusCode);
        
        super.broadcastConnectionEvent(ConnectionState.CONNECTED, connectedNetwork, reasonCode, rtnStatusCode);
        broadcastConnectionResultEvent(ConnectionState.CONNECTED, connectedNetwork, reasonCode, rtnStatusCode);
        EventCenter.getInstance().broadcast(new OMConnectivityEvent(ConnectionLevel.ONLINE, "wifi"));
        // The event actions and the roaming policy wait for this on the dispatcher.
        EventManager.getInstance().dispatchEvent(new ConnectedEvent(), 4);
        
        AutoConnectManager autoConnMgr = this.getConnectionManager().getAutoConnectManager();
        // A missing auto-connect manager only skips the promotion; everything above has already
        // run.
        if (autoConnMgr != null) {
            autoConnMgr.recordConnectionEvent(connectedNetwork, ConnectionEventType.PROMOTE);
        }
    }
}
