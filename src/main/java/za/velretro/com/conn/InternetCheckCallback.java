/*
 * Handles the result of an internet reachability test for the connection state machine. A
 * CONNECTED result posts a WifiConnectedEvent, but only while the manager is in its walled-garden
 * state and has an active network. Any other result posts a WalledGardenEvent for the active
 * network, which may be null. Both events carry the active connection accumulator.
 */
package za.velretro.com.conn;

import za.velretro.com.Util.AmIOnCallback;
import za.velretro.com.Util.AmIOnResult;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.conn.accumulator.ConnectionAccumulatorHelper;
import za.velretro.com.conn.events.WalledGardenEvent;
import za.velretro.com.conn.events.WifiConnectedEvent;
import za.velretro.com.conn.wlan.WiFiNetwork;
import za.velretro.com.state.CaptiveStage;
import za.velretro.com.state.ConnectionOrigin;
import za.velretro.com.state.HotspotProvider;

final class InternetCheckCallback implements AmIOnCallback {
    final ConnectionManager manager;

    private InternetCheckCallback(ConnectionManager connectionManager) {
        super();
        this.manager = connectionManager;
    }

    InternetCheckCallback(ConnectionManager connectionManager, byte dummy) {
        this(connectionManager);
    }

    @Override
    public final void onTestAmIOnCallback(AmIOnResult result, int code) {
        if(result == AmIOnResult.CONNECTED) {
        	AppLogger.info("OM.ConnectionManagerSM", "Random internet connectivity result: CONNECTED");
        	
        	if (this.manager.getCurrentState() == this.manager.mWalledGardenState) {
        		WiFiNetwork network = ConnectionManager.getActiveNetwork();
        		if(network != null) {
        			HotspotProvider accessType = network.getAccessType();
        			// The event code is 0 when the network needs no authentication and the
        			// connection did not come from the OS, and 14407 otherwise. For example, an
        			// open network joined through OS_CONN gets 14407.
        			WifiConnectedEvent event = new WifiConnectedEvent(!network.requiresAuthentication() && this.manager.mConnectMode != ConnectionOrigin.OS_CONN ? 0 : 14407, this.manager.mConnectMode, accessType, network, CaptiveStage.AM_I_ON);
        			event.setAccumulator(ConnectionAccumulatorHelper.getInstance().getActiveAccumulator());
        			this.manager.postEvent(event);
        			return;
        		}
        	}
        	
        	// CONNECTED in any other state, or with no active network, posts nothing.
        	return;
        }
        
    	// Reached for every result other than CONNECTED; the int code is not consulted.
    	AppLogger.info("OM.ConnectionManagerSM", "Internet connectivity check failed, will fall to associated state");
    	WiFiNetwork network = ConnectionManager.getActiveNetwork();
    	WalledGardenEvent event = new WalledGardenEvent(true, this.manager.mConnectMode, network);
    	event.setAccumulator(ConnectionAccumulatorHelper.getInstance().getActiveAccumulator());
    	this.manager.postEvent(event);
    }
}
