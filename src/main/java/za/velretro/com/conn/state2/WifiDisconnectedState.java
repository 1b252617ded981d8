/*
 * Finishes a Wi-Fi disconnection. From the ConnectionModeEvent payload it releases the full-power
 * lock after a forced connection, lets the connection manager do its lazy removal and resets the
 * network's auth-record iteration. It then announces DISCONNECTED on the connection broadcast, the
 * event bus and the dispatcher, and lastly posts DisconnectDoneEvent.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.events.DisconnectDoneEvent;
import za.velretro.com.conn.state.ConnectionModeEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiLockType;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.dispatch.CaptchaEvent;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.state.ConnectionLevel;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

public final class WifiDisconnectedState 
extends BaseConnectionState
{
    public WifiDisconnectedState(StateMachine sm)
    {
        super("WifiDisconnectedState", sm);
    }
    
    @Override
    public final void onEnter()
    {
    	super.onEnter();
    	    	
        AppLogger.debug(this.logTag, this.getName(), " enter");
        ConnectionModeEvent disc = null;
        
        disc = (ConnectionModeEvent)this.getPayload();
        // Even with no payload, a DisconnectDoneEvent with a null network is posted, so the state
        // machine still receives the completion event.
        if (disc == null)
        {
            AppLogger.error(this.logTag, "received null payload instance during wifi disconnected state");
            DisconnectDoneEvent completed = new DisconnectDoneEvent(null);
            this.postEvent(completed);
        }
        else
        {
            processDisconnected(disc);
        }
    }
    
    protected final void processDisconnected(ConnectionModeEvent payload)
    {
        DisconnectDoneEvent completed;
        ConnectionOrigin lastConnMode;
        WiFiNetwork disconnectNetwork;
        
        disconnectNetwork = (WiFiNetwork)payload.getNetwork();
        lastConnMode = payload.getLastConnectionMode();
        
        // Only FORCED_CONN disconnects release WIFI_FULLPOWER_LOCK here; other modes leave the
        // lock untouched.
        if (lastConnMode == ConnectionOrigin.FORCED_CONN)
        {
            WifiStateMachine wifiSM = this.getWifiSM();
            wifiSM.releaseLock(WifiLockType.WIFI_FULLPOWER_LOCK);
        }

        this.getConnectionManager().doLazyRemoval(disconnectNetwork, lastConnMode);
        disconnectNetwork.resetAuthRecordIteration();
        
        this.broadcastConnectionEvent(ConnectionState.DISCONNECTED, disconnectNetwork);
        EventCenter.getInstance().broadcast(new OMConnectivityEvent(ConnectionLevel.DISCONNECTED, "wifi"));
        // The event actions run their disconnected actions on this.
        EventManager.getInstance().dispatchEvent(new CaptchaEvent(), 4);
        completed = new DisconnectDoneEvent(disconnectNetwork);

        // Posted after all broadcasts, so listeners have been told before the completion event is
        // queued.
        this.postEvent(completed);
    }
}
