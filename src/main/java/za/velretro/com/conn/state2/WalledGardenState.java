/*
 * Handles a Wi-Fi link that is up but has no internet access. On entry it either marks a
 * lost-connectivity episode or, for a fresh walled connection, records status and end time. For
 * networks needing no authentication it also starts a loop that retests AmIOn every 30 seconds.
 * Both paths broadcast a disconnected connectivity level and CONNECTED_WALLED. The loop runs
 * through PeriodicAmIOnHandler and AmIOnCheckCallback, which share amIOnTester and periodicHandler
 * with this state. It continues until a test succeeds and sendConnectedEvent posts a
 * WifiConnectedEvent, or until onExit stops it.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AmIOnTester;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.conn.accumulator.ConnectionAccumulatorHelper;
import za.velretro.com.conn.events.WifiConnectedEvent;
import za.velretro.com.conn.state.InternetLostEvent;
import za.velretro.com.conn.state.NetworkConnectionEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.bus.EventCenter;
import za.velretro.com.events.OMConnectivityEvent;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.state.CaptiveStage;
import za.velretro.com.state.ConnectionLevel;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;
import za.velretro.com.state.HotspotProvider;

public final class WalledGardenState extends BaseConnectionState
{
    /**
     * Both fields are created lazily by startPeriodicAmIOn and cleared by stopPeriodicAmIOn; a
     * null periodicHandler tells the callback the loop is stopped.
     */
    AmIOnTester         amIOnTester;
    PeriodicAmIOnHandler periodicHandler;
    
    public WalledGardenState(StateMachine sm)
    {
        super("WalledGardenState", sm);
    }
    
    @Override
    public final void onEnter()
    {
        super.onEnter();
        // Stays null unless connectivity was lost, and is passed as is to the broadcast.
        Boolean internetLost = null;
        InternetLostEvent    sideline;
        
        sideline = (InternetLostEvent)this.getPayload();
        WiFiNetwork walledNetwork = (WiFiNetwork)sideline.getNetwork();
        
        if (sideline.internetConnectivityLost())
        {
            AppLogger.info(this.logTag, "entering WalledGardenState because internet connectivity is lost");
            internetLost = true;
            ConnectionAccumulatorHelper connAccHelper = ConnectionAccumulatorHelper.getInstance();
            connAccHelper.setDisconnectEndTime();
        }
        else
        {
            // Directory networks skip the status and end-time update.
            if (!walledNetwork.isDirectoryNetwork())
            {
                if (getConnectionManager().isClientInitiatedConnection())
                {
                    setConnectionStatus(1, 0);
                }
                else
                {
                    setConnectionStatus(1, 14407); 
                }
                this.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", 
                                                                    TimeUtil.getCurrentTime()));
            }
            // Networks that require authentication get no periodic check from this state.
            if (!walledNetwork.requiresAuthentication())
            {
                AppLogger.info(this.logTag, "starting periodic AmIOn check for walled network: ", walledNetwork.ssid);
                this.startPeriodicAmIOn();
            }
        }
        
        EventCenter.getInstance().broadcast(new OMConnectivityEvent(ConnectionLevel.DISCONNECTED, "wifi"));
        this.broadcastConnectionEvent(ConnectionState.CONNECTED_WALLED, walledNetwork, 0, internetLost);
    }
    
    @Override
    public final void onExit()
    {
        super.onExit();
        
        InternetLostEvent    sideline;
        
        sideline = (InternetLostEvent)this.getPayload();
        WiFiNetwork walledNetwork = (WiFiNetwork)sideline.getNetwork();
        
        // Mirrors the entry conditions, so the stop runs only when onEnter could have started the
        // loop.
        if (!sideline.internetConnectivityLost())
        {
            if (!walledNetwork.requiresAuthentication())
            {
                AppLogger.info(this.logTag, "stopping periodic AmIOn check for walled network: ", walledNetwork.ssid);
                this.stopPeriodicAmIOn();
            }
        }
    }
    
    protected final void sendConnectedEvent()
    {
        NetworkConnectionEvent   walledConn;
        
        // The entry payload is read again, here as a NetworkConnectionEvent, to take its
        // connection mode and network.
        walledConn = (NetworkConnectionEvent)super.getPayload();
        ConnectionOrigin connectionMode = walledConn.getConnectionMode();
        WiFiNetwork wifiNetwork = (WiFiNetwork)walledConn.getNetwork();
        
        HotspotProvider accessType = wifiNetwork.getAccessType();
        // The event is tagged with the WALLED_GARDEN stage and carries this state's accumulator.
        WifiConnectedEvent wifiConnect = new WifiConnectedEvent(0, 
                connectionMode, accessType, 
                wifiNetwork, CaptiveStage.WALLED_GARDEN);
        wifiConnect.setAccumulator(this.accumulator);
        super.postEvent(wifiConnect);
    }
    
    protected final void startPeriodicAmIOn()
    {
        if (this.amIOnTester == null)
        {
            this.amIOnTester = new AmIOnTester();
            this.amIOnTester.registerCallback(new AmIOnCheckCallback(this));
        }
        
        AppLogger.info(this.logTag, "initiated periodic AmIOn check..");
        if (this.periodicHandler == null)
        {
            this.periodicHandler = new PeriodicAmIOnHandler(this);
        }
        // The first test runs 30 seconds after entry, and each failure schedules the next one 30
        // seconds later. For example, a network that opens after 70 seconds is seen by the third
        // test at about 90 seconds.
        this.periodicHandler.sendEmptyMessageDelayed(PeriodicAmIOnHandler.PERIODIC_AMION_TEST, 30 * 1000L);
    }
    
    protected final void stopPeriodicAmIOn()
    {
        if (this.periodicHandler != null)
        {
            // Pending TEST messages are dropped, and with the field null a test still in flight
            // cannot schedule another.
            this.periodicHandler.removeMessages(PeriodicAmIOnHandler.PERIODIC_AMION_TEST);
            this.periodicHandler = null;
        }
        if (this.amIOnTester != null)
        {
            // The callback is unregistered before the tester is dropped, so a later start builds a
            // fresh tester and callback.
            this.amIOnTester.unregistercallback();
            this.amIOnTester = null;
        }
    }
}
