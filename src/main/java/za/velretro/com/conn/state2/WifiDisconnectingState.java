/*
 * Starts a Wi-Fi disconnection and makes sure a WifiDisconnectedEvent follows. A
 * ConnectionModeEvent payload triggers a DISCONNECTING broadcast and either removal of the network
 * configuration or a plain disconnect. A WifiPayload posts the disconnected event at once, and a
 * null or unknown payload is only logged. If the state times out with a ConnectionModeEvent
 * payload, onTimeout posts the disconnected event itself, using the payload's last connection
 * mode.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.events.WifiDisconnectedEvent;
import za.velretro.com.conn.state.ConnectionModeEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.conn.wlan.WifiStateMachine;
import za.velretro.com.conn.wlan.payload.WifiPayload;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.statemachine.StateMachinePayload;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

public final class WifiDisconnectingState 
extends BaseConnectionState
{
    public WifiDisconnectingState(StateMachine sm)
    {
        super("WifiDisconnectingState", sm);
    }    
    
    @Override
    public final void onEnter()
    {
        super.onEnter();
        
        AppLogger.debug(this.logTag, this.getName(), " enter");
        
        ConnectionModeEvent discConn = null;
        StateMachinePayload payload;
        WifiPayload linkPayload;
        WiFiNetwork disconnectNetwork;
        WifiStateMachine wifiSM;
        
        payload = super.getPayload();
        if (payload == null)
        {            
            AppLogger.error(this.logTag, "received null payload during disconnection start");
        }
        else if (payload instanceof ConnectionModeEvent)
        {
            discConn = (ConnectionModeEvent)payload;
            
            wifiSM = super.getWifiSM();
            disconnectNetwork = (WiFiNetwork)discConn.getNetwork();
            this.broadcastConnectionEvent(ConnectionState.DISCONNECTING, disconnectNetwork);
            
        	// The configuration is removed only when the link is connected or connecting and the
        	// connection manager allows removal for this network; in every other case, including
        	// an idle link, wifiSM.disconnect is called.
        	if (wifiSM.isConnectedOrConnecting() && this.getConnectionManager().removeNetworkConfigAllowed(disconnectNetwork))
        	{
        		wifiSM.removeNetwork(disconnectNetwork);
            }
        	else
        	{
        		AppLogger.info(this.logTag,  "disconnecting from current network");
        	    wifiSM.disconnect();
        	}
        }
        else if (payload instanceof WifiPayload)
        {            
        	AppLogger.info(this.logTag, "received WifiLinkPayload for WifiDisconnectingState, will get connection mode from ConnMgr");
        	// This payload carries no connection mode, so the mode the connection manager
        	// currently holds is used.
        	linkPayload = (WifiPayload)payload;
        	
        	WiFiNetwork linkNetwork = linkPayload.getWifiNetwork();
        	ConnectionOrigin connectMode = super.getConnectionManager().getConnectMode();
            this.sendWifiDisconnectedEvent(linkNetwork, connectMode);
        }
        else
        {
            // payload is non-null here, since the null case was handled first.
            AppLogger.error(this.logTag, String.format("received unknown payload %s during connection initiation",
                    payload.getClass().getSimpleName()));
        }
    }
    
    @Override
    public final void onTimeout()
    {
        super.onTimeout();
        
        StateMachinePayload payload;
        WiFiNetwork disconnectedNetwork;
        ConnectionModeEvent disconnect;
        
        payload = super.getPayload();
        if (payload == null)
        {            
            AppLogger.error(this.logTag, "received null payload during disconnection start");
        }
        else if (payload instanceof ConnectionModeEvent)
        {
            disconnect = (ConnectionModeEvent)payload;
            
            disconnectedNetwork = (WiFiNetwork)disconnect.getNetwork();
            sendWifiDisconnectedEvent(disconnectedNetwork, disconnect.getLastConnectionMode());
        }

    }

    protected final void sendWifiDisconnectedEvent(WiFiNetwork disconnectedNetwork, 
            ConnectionOrigin connMode)
    {
    	WifiDisconnectedEvent linkDisconnect = new WifiDisconnectedEvent(disconnectedNetwork, connMode);
    	// Carries this state's accumulator with the event, as the other events posted in these
    	// states do.
    	linkDisconnect.setAccumulator(this.accumulator);
    	super.postEvent(linkDisconnect);
    }
}
