/*
 * Handles a connection whose AmIOn check failed. On entry it records a failed status and the
 * connection end time, sets INR parameters for networks that require authentication, evaluates a
 * possible false positive and broadcasts AMION_FAILED. Then, for automatic or forced connections
 * only, it demotes the network with the auto-connect manager and posts a disconnect request. For
 * any other connection mode the state posts nothing and the link is left as it is.
 */
package za.velretro.com.conn.state2;

import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.TimeUtil;
import za.velretro.com.accumulator.LeafAccumulator;
import za.velretro.com.conn.AutoConnectManager;
import za.velretro.com.conn.ConnectionEventType;
import za.velretro.com.conn.events.DisconnectRequestEvent;
import za.velretro.com.conn.state.NetworkConnectionEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.statemachine.StateMachine;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.ConnectionState;

public final class AmIOnFailedState extends BaseConnectionState
{
	public AmIOnFailedState(StateMachine sm)
	{
		super("AmIOnFailedState", sm);
	}
	
	@Override
	public final void onEnter()
	{
		super.onEnter();
		WiFiNetwork	wifiNetwork;
		
		NetworkConnectionEvent	failedConn;
		
		// The payload must be a NetworkConnectionEvent whose network is a WiFiNetwork;
		// handleAmIOnFailure reads the same event again.
		failedConn = (NetworkConnectionEvent)super.getPayload();
		wifiNetwork = (WiFiNetwork)failedConn.getNetwork();
		
		setConnectionStatus(0, 19106);
		this.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", 
                                                            TimeUtil.getCurrentTime()));

		if (wifiNetwork.requiresAuthentication())
		{
			this.setINRParams(this.getConnectionManager().getAppVisibilityDuringConnection(), wifiNetwork);
		}
		
		this.evaluatePossibleFalsePositive(wifiNetwork);
		this.broadcastConnectionEvent(ConnectionState.AMION_FAILED, wifiNetwork);
		
		handleAmIOnFailure(failedConn);
	}

	protected final void handleAmIOnFailure(NetworkConnectionEvent failedConn)
	{
		WiFiNetwork	connectedNetwork;
		ConnectionOrigin connectMode;
		
		connectedNetwork = (WiFiNetwork)failedConn.getNetwork();
		AppLogger.info(logTag, "AmIOn failed for network: ", connectedNetwork.ssid);
		
		connectMode = failedConn.getConnectionMode();
		if ((connectMode == ConnectionOrigin.AUTO_CONN) || (connectMode == ConnectionOrigin.FORCED_CONN))
		{
			AutoConnectManager autoConnMgr;
			autoConnMgr = this.getConnectionManager().getAutoConnectManager();
			if (autoConnMgr != null)
			{
				// A missing auto-connect manager only skips the demotion; the disconnect request
				// is still posted.
				autoConnMgr.recordConnectionEvent(connectedNetwork, ConnectionEventType.DEMOTE);
			}
			AppLogger.info(logTag, "Initiating disconnect as connectionMode= ", connectMode);
			// The request is given this state's accumulator, so the same accumulator travels on
			// with the disconnect event.
			DisconnectRequestEvent disconReq = new DisconnectRequestEvent(connectMode, 
					(WiFiNetwork)failedConn.getNetwork());
			disconReq.setAccumulator(this.accumulator);
			super.postEvent(disconReq);
		}
	}
}
